/*
 * Shows a recorded route on a Mapsforge map and lets the user save or share it. The map comes from
 * an offline file in the OBB directory when that file exists and TIPO_MAPA is 0; otherwise tiles
 * are downloaded from OpenStreetMap. procesa_ruta parses the JSON text in Rutas.res, draws it as a
 * red line, and drops a tappable marker on every 21st point. A tapped marker shows a three-second
 * balloon with the time and speed. The same Rutas.res text is what the save and share dialogs
 * write to the app's external files directory.
 */
package com.melrodex.kveridriverlite

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.Gravity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import org.json.JSONObject
import org.mapsforge.core.graphics.Style
import org.mapsforge.core.model.LatLong
import org.mapsforge.core.model.Point
import org.mapsforge.map.android.graphics.AndroidGraphicFactory
import org.mapsforge.map.android.util.AndroidUtil
import org.mapsforge.map.android.view.MapView
import org.mapsforge.map.datastore.MapDataStore
import org.mapsforge.map.layer.download.TileDownloadLayer
import org.mapsforge.map.layer.download.tilesource.OpenStreetMapMapnik
import org.mapsforge.map.layer.overlay.Marker
import org.mapsforge.map.layer.overlay.Polyline
import org.mapsforge.map.layer.renderer.TileRendererLayer
import org.mapsforge.map.reader.MapFile
import org.mapsforge.map.rendertheme.InternalRenderTheme

/**
 * Every method looks the map up again by R.id.id_mapa_rutas rather than holding a reference, so
 * all of them work on the one MapView from the layout.
 */
class MapaRutas : AppCompatActivity() {

    /**
     * Assigned and started only in the online branch of onCreate; it stays null when the offline
     * map file is used.
     */
    var downloadLayer: TileDownloadLayer? = null
    val MAP_FILE = Mapa.MAP_FILE                 // NOmbre fichero mapa
    var tileSource = OpenStreetMapMapnik.INSTANCE
    // Agente por defecto si no hay uno configurado
    var AGENTE: String = Mapa.AGENTE ?: "Mozilla/5.0 (X11; Linux i686; rv:64.0) Gecko/20100101 Firefox/64.0"
    /**
     * Compared with 0 in onCreate: only 0 selects the offline file, and any other value always
     * downloads tiles.
     */
    var TIPO_MAPA = Mapa.MAPA_ONLINE             // Fichero pror defecto online (sin mapa)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mapa_rutas)

        // Titulo
        title = getText(R.string.titulo_ruta)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Carga mapa localizado o online
        //Para pulsable devolver un "true"
        findViewById<MapView>(R.id.id_mapa_rutas)?.isClickable = true
        // The 5 to 20 zoom limits set here hold only for the offline map, because the online
        // branch replaces them with the tile source's own limits.
        findViewById<MapView>(R.id.id_mapa_rutas).mapScaleBar.isVisible = true
        findViewById<MapView>(R.id.id_mapa_rutas).setBuiltInZoomControls(false)
        //Controlar el minimo zoom
        findViewById<MapView>(R.id.id_mapa_rutas).setZoomLevelMin(5)
        findViewById<MapView>(R.id.id_mapa_rutas).setZoomLevelMax(20)
        //Selecciona caché
        val tileCache = AndroidUtil.createTileCache(
            this, "mapcache2",
            findViewById<MapView>(R.id.id_mapa_rutas).getModel().displayModel.getTileSize(), 1f,
            findViewById<MapView>(R.id.id_mapa_rutas).getModel().frameBufferModel.overdrawFactor
        );

        //Busca mapa en disco primero
        val mapFile = File(obbDir.toString() + File.separator + MAP_FILE)
        // Both conditions are needed for the disk map; a missing file falls back to downloading
        // even when TIPO_MAPA asks for offline.
        if (mapFile.exists() && TIPO_MAPA == 0) {

            //Coge mapa de disco
            val mapDataStore: MapDataStore = MapFile(mapFile)
            val tileRendererLayer = TileRendererLayer(
                tileCache, mapDataStore,
                findViewById<MapView>(R.id.id_mapa_rutas).getModel()
                    .mapViewPosition, AndroidGraphicFactory.INSTANCE
            )
            // A vector map file needs a render theme to be drawn, so the layer gets the built-in
            // default.
            tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT)
            findViewById<MapView>(R.id.id_mapa_rutas).getLayerManager().getLayers().add(tileRendererLayer)

        } else {

            //Coge mapa de internet
            this.tileSource.userAgent = AGENTE
            this.downloadLayer = TileDownloadLayer(
                tileCache,
                findViewById<MapView>(R.id.id_mapa_rutas).getModel().mapViewPosition,
                this.tileSource,
                AndroidGraphicFactory.INSTANCE
            )
            findViewById<MapView>(R.id.id_mapa_rutas).getLayerManager().getLayers().add(this.downloadLayer)
            findViewById<MapView>(R.id.id_mapa_rutas).setZoomLevelMin(OpenStreetMapMapnik.INSTANCE.zoomLevelMin)
            findViewById<MapView>(R.id.id_mapa_rutas).setZoomLevelMax(OpenStreetMapMapnik.INSTANCE.zoomLevelMax)
            findViewById<MapView>(R.id.id_mapa_rutas).getModel().displayModel.setFixedTileSize(700)
            // The layer has already been added to the map, and tiles are only fetched once start()
            // is called.
            this.downloadLayer!!.start()
        }

        // Nivel zoom mapa
        findViewById<MapView>(R.id.id_mapa_rutas).setZoomLevel(15.toByte())

        // Procesa ruta; a file that is not a route is told instead of closing the app
        try { procesa_ruta(Rutas.res) } catch (e: Exception) { aviso(getText(R.string.aviso_no_cargar_ruta).toString()) }
    }

    /**
     * The items inflated here are handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_salvar_ruta, menu)
        return true
    }

    /**
     * Asks for a name, writes Rutas.res to that name plus ".txt", and then opens a share chooser
     * for the file through the FileProvider. A write failure goes to the catch block and shows the
     * error Snackbar. The success message appears only after the chooser has been started.
     */
    fun muestra_compartir(){
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Indique nombre para la ruta")

        var input= EditText(this)
        input.inputType= InputType.TYPE_CLASS_TEXT

        builder.setView(input)
        builder.setPositiveButton("OK") { dialog, which ->
            try {
                var nombre =input.text.toString()+".txt"
                var writer = OutputStreamWriter(FileOutputStream(File(this.getExternalFilesDir( null), nombre)))
                // use closes the writer even if write throws, so the file handle is never left
                // open.
                writer.use {
                writer.write(Rutas.res)
                writer.flush()
                }

                val uri = try {
                    FileProvider.getUriForFile(
                        this,
                        "com.melrodex.kveridriverlite.fileprovider",
                        File(this.getExternalFilesDir( null), nombre)
                    )
                } catch (e: IllegalArgumentException) {
                    Log.d("DDD", "The selected file can't be shared: " + nombre)
                    // When the provider rejects the file, the share still goes ahead, but with a
                    // null stream extra.
                    null
                }

                val shareIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM, uri)
                    type = "text/plain"
                }
                val intent=Intent.createChooser(shareIntent, null)
                // Without this flag, the app that receives the content URI could not read the
                // file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(intent)


                aviso("Se ha guardado la ruta")
            }catch (e:Exception){
                aviso("ERROR: No se ha guardado la ruta")}
        }
        builder.setNegativeButton("Cancel") { dialog, which ->
            dialog.cancel()
        }

        builder.show()
    }

    /**
     * Works like muestra_compartir, but it only saves, and it uses the typed name exactly as
     * entered, with no extension added.
     */
    fun muestra_dialogo_nombre(){
        //Muestra dialogo pideendo nombre de ruta
        Log.d("DDD",""+getExternalFilesDir( null))
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Indique nombre para la ruta")

        var input=EditText(this)
        input.inputType=InputType.TYPE_CLASS_TEXT

        builder.setView(input)
        builder.setPositiveButton("OK") { dialog, which ->
            try {
                var nombre =input.text.toString()
                var writer = OutputStreamWriter(FileOutputStream(File(this.getExternalFilesDir( null), nombre)))
                writer.use {
                writer.write(Rutas.res)
                writer.flush()
                }
                aviso("Se ha guardado la ruta") }
            catch (e:Exception){
                aviso("ERROR: No se ha guardado la ruta")}
        }
        builder.setNegativeButton("Cancel") { dialog, which ->
            dialog.cancel()
        }

        builder.show()
    }

    /**
     * Expects the text with every "ruta," removed to be a JSON object whose "datos" array holds
     * objects with "lat", "lon", "velocidad_GPS" and "hora". Malformed JSON, a missing key or a
     * non-numeric value throws out of here and is caught in onCreate. Anything already added to
     * the map stays there.
     */
    fun procesa_ruta(ruta : String){

        // Crea capa polyline
        val polyline = Polyline(
            UtilsMapForge.createPaint(Color.RED, 8, Style.STROKE),
            AndroidGraphicFactory.INSTANCE
        )
        // This is the polyline's own list, so points added to it are the points the line draws.
        val latlongs: MutableList<LatLong> = polyline.getLatLongs()

        // Generacion ruta (convierte enteros a GPS Datos)
        var json_todo=JSONObject(ruta.replace("ruta,",""))
        var datos_ruta=json_todo.getJSONArray("datos")
        var hora :String= ""
        var latitud  :Double=0.0              //Latitud en grados y décimas
        var longitud  :Double=0.0              //Longitud en grados y décimas
        var velocidad :String=""

        //Añade los puntos a la ruta
        for (i in 0..datos_ruta.length()-1){
            var punto=datos_ruta.getJSONObject(i)
            // Coordinates are stored as integers scaled by 10^7: "403987650" becomes 40.398765
            // degrees.
            latitud= punto.getString("lat").toDouble()/10000000
            longitud= punto.getString("lon").toDouble()/10000000
            latlongs.add(LatLong(latitud,longitud))
        }
        // The line is added only after all points are in it. An empty "datos" array adds an empty
        // line, because 0..-1 is an empty range.
        findViewById<MapView>(R.id.id_mapa_rutas).layerManager.layers.add(polyline)
        // This centres on the first point; a route without points keeps the map where it is.
        if (latlongs.isNotEmpty())
        findViewById<MapView>(R.id.id_mapa_rutas).setCenter(LatLong(latlongs[0].latitude,latlongs[0].longitude))


        // Datos para porder añadir marcadores (lugares de entradas)
        var listalocalizaciones = mutableListOf<Location>()
        var conta_puntos=0
        // A second pass over the same array builds Location objects for the distance and places
        // the markers.
        for (i in 0..datos_ruta.length()-1){

            // Localiza puntos
            var punto=datos_ruta.getJSONObject(i)
            latitud= punto.getString("lat").toDouble()/10000000
            longitud= punto.getString("lon").toDouble()/10000000

            //Crea loc con GPS Datos
            var ll =Location("point")
            ll.latitude=latitud
            ll.longitude=longitud
            // Location is used instead of LatLong because distanceTo on Location gives the metre
            // distances that are summed below.
            listalocalizaciones.add(ll)

            // Datos para evento onTap
            velocidad = punto.getString("velocidad_GPS")
            hora= punto.getString("hora")
            // Rellena con cero a la izquierda cada parte de la hora
            var txt=""
            // Each colon-separated part below 10 gets a leading zero, so "9:5:30" becomes
            // "09:05:30". A part that is not a number makes toInt throw and ends procesa_ruta.
            for (x in hora.split(":")){
                if (x.replace(" ","").toInt() <10){
                    txt=txt+"0"+x+":"
                }else {
                    txt=txt+x+":"
                }
            }
            // Removes the trailing colon that the loop adds after the last part.
            txt=txt.dropLast(1)
            hora=txt


            // Añade marcador
            conta_puntos=conta_puntos+1
            // The counter reaches 21 on the 21st point and is then reset, so markers land on the
            // 21st, 42nd, 63rd and later points. A route with fewer than 21 points gets no
            // markers.
            if (conta_puntos>20){
                val marcador = crear_marcador_pulsable(
                    this, R.drawable.ic_action_location, LatLong(
                        latitud,
                        longitud
                    ), velocidad, hora
                )
                findViewById<MapView>(R.id.id_mapa_rutas).layerManager.layers.add(marcador)
                conta_puntos=0
            }


        }


        // Calculo distancia del trayecto
        var dist =  0f
        try {
            // Adds up the distances between consecutive points in metres. With zero or one
            // location the range is empty and dist stays 0.
            for (i in 0..listalocalizaciones.size-2) {
                dist += listalocalizaciones[i].distanceTo(listalocalizaciones[i + 1])
            }
        }catch (e:Exception){}
        // Rounds to the nearest whole kilometre: 1499 m gives 1 km, and 1500 m gives 2 km.
        var kms=Math.round(dist/1000)
        title = getText(R.string.titulo_ruta).toString()+" - (" +kms+" Km)"
    }
    /**
     * Builds a Marker from a drawable, with an anonymous onTap that only reacts to taps near the
     * marker. Returning true consumes the tap; returning false lets other layers handle it. vel
     * and hora are captured per marker, so each marker shows the values of its own point.
     */
    fun crear_marcador_pulsable(c: Context, resourceIdentifier: Int, latLong: LatLong, vel: String,hora:String) : Marker {
        val bitmap =
            AndroidGraphicFactory.convertToBitmap(c.getDrawable(resourceIdentifier))
        // Mapsforge bitmaps are reference counted, and this raises the count before the Marker
        // takes the bitmap.
        bitmap?.incrementRefCount()
        return object : Marker(
            latLong, bitmap,
            -bitmap!!.getWidth() / 26,
            -bitmap.getHeight() / 2) {
            override fun onTap(geoPoint: LatLong?, viewPosition: Point?, tapPoint: Point): Boolean {
                if (comprueba_distancia(viewPosition, tapPoint)) {

                    // This gives text such as "09:05:30 - Velocidad: 45Km/h".
                    var txt = hora + " - " + "Velocidad: " + vel +
                            "Km/h"
                    pon_globo(txt, latLong, findViewById<MapView>(R.id.id_mapa_rutas))
                    return true
                }
                return false
            }
        }
    }

    /**
     * Renders a styled TextView into a bitmap and shows it as a temporary Marker at posicion. The
     * vertical offset of minus its height minus 1 puts the balloon just above the point. It always
     * returns 0, and the caller ignores the value.
     */
    fun pon_globo(texto : String?,posicion : LatLong?, mapa : MapView) :Int{
        val tv: TextView = TextView(this)
        UtilsMapForge.setBackground(tv, getDrawable(R.drawable.balloon_overlay_unfocused)
        );
        tv.gravity = Gravity.CENTER
        tv.maxEms=20
        tv.textSize=15f
        tv.setTextColor(Color.BLACK)
        tv.text=texto

        val bitmap = UtilsMapForge.viewToBitmap(this, tv )
        // Each tap adds a new balloon marker, so repeated taps can stack balloons until their
        // timers remove them.
        val marker  = Marker(posicion, bitmap, 0, -bitmap!!.getHeight() - 1)
        mapa.layerManager.layers.add(marker)

        // Retira el globo pasados 3 segundos
        Handler().postDelayed({
            mapa.layerManager.layers.remove(marker)
        }, 3_000)

        return 0
    }

    fun comprueba_distancia(a : Point?, b :Point) : Boolean{

        // The test is a square of 100 pixels on each axis, not a circle. A difference of 99 on
        // both axes passes, while a difference of exactly 100 on either axis fails. The marker's
        // position must not be null, because a!! throws.
        if ( (Math.abs (a!!.x - b.x)<100) && (Math.abs (a.y - b.y)<100) ) {
            return true
        }else{
            return false
        }
    }

    //Salir de rutas
    override fun onBackPressed() {
        // Closing the activity here skips any other back handling, and onDestroy then releases the
        // map.
        finish()
    }

    // Stops the download threads and closes the map file, the tile cache and the map view
    override fun onDestroy() {
        findViewById<MapView>(R.id.id_mapa_rutas).destroyAll()
        super.onDestroy()
    }

    // Menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The save and share branches start their dialogs and then fall through to the super call,
        // whose result is returned. Only the home button returns true directly.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.id_menu_save_ruta->{
                muestra_dialogo_nombre()
            }
            R.id.id_menu_share->{
                muestra_compartir()
            }
        }

        return super.onOptionsItemSelected(item);
    }
    fun aviso(txt : String) {
        // The Snackbar is anchored to the map view, so it needs that view to be in the layout.
        Snackbar.make(findViewById<MapView>(R.id.id_mapa_rutas), txt , Snackbar.LENGTH_LONG)
            .setAction("Action", null)
            .show()
    }
}
