/*
 * Shows a user's fleet of cars on a mapsforge map and keeps a bottom panel of per-car readings up
 * to date. onCreate parses the login reply into a Usuario and its Coche list, loads the saved
 * parameter choices and km counters, builds the map from an OBB map file or from downloaded tiles,
 * then requests waypoints and messages and starts the periodic runnable. Server traffic is Volley
 * GET requests. Each reply has a text prefix stripped and is parsed as JSON:
 * envia_comando_servidor routes waypoint and message replies, and consulta_posicion_coche updates
 * one car's data, km, marker and trail. The companion object and datos_usuario hold the state that
 * the menu actions copy out before they start other screens.
 */
package com.melrodex.kveridriverlite

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.io.File

import org.json.JSONArray
import org.json.JSONObject
import org.mapsforge.core.graphics.Bitmap
import org.mapsforge.core.graphics.Filter
import org.mapsforge.core.graphics.Style
import org.mapsforge.core.model.LatLong
import org.mapsforge.core.model.Point
import org.mapsforge.map.android.graphics.AndroidGraphicFactory
import org.mapsforge.map.android.util.AndroidUtil
import org.mapsforge.map.android.view.MapView
import org.mapsforge.map.datastore.MapDataStore
import org.mapsforge.map.layer.TileLayer
import org.mapsforge.map.layer.cache.TileCache
import org.mapsforge.map.layer.download.TileDownloadLayer
import org.mapsforge.map.layer.download.tilesource.OpenStreetMapMapnik
import org.mapsforge.map.layer.overlay.Circle
import org.mapsforge.map.layer.overlay.Marker
import org.mapsforge.map.layer.overlay.Polyline
import org.mapsforge.map.layer.renderer.TileRendererLayer
import org.mapsforge.map.reader.MapFile
import org.mapsforge.map.rendertheme.InternalRenderTheme

/**
 * Most state lives in datos_usuario, and that object is rebuilt on every onCreate. Server replies
 * come back on Volley's callbacks and change the map layers and the views directly.
 */
class Mapa : AppCompatActivity() {
    /**
     * A waypoint. It holds its map marker, name, radius and server id. area holds the circle drawn
     * while this waypoint's marker is the tapped one.
     */
    data class punto_interes(var marcador: Marker? = null, var nombre:String = "", val radio:Double = 0.0, val id:String = "", var area:Circle? = null)
    /**
     * usuario is the user-facing kilometre counter. odb is the last raw odometer value, and
     * calcula_km treats 1000 of its units as one km.
     */
    data class km(var usuario:Int, var odb:Int)

    /**
     * Static values shared by every instance of this activity. The menu handlers fill kms and
     * coche_id_seleccionado just before they start another screen.
     */
    companion object {
        /**
         * 0 asks for the offline map file and 1 asks for downloaded tiles. inicializa_mapa forces
         * 1 when the file is missing.
         */
        var MAPA_ONLINE = 0
        /**
         * Reassigned in each onCreate before anything reads it.
         */
        lateinit var datos_usuario: Usuario
        /**
         * Last odometer reading seen by calcula_km, kept even when the stored counters are not
         * changed.
         */
        var kmodb_temp:Int = 0
        /**
         * The command text is appended unencoded after this prefix, so callers pass free text such
         * as names through Uri.encode.
         */
        val SERVER = "http://server.fleet.example:7001?data="
        /**
         * Looked up only inside getObbDir().
         */
        val MAP_FILE = "main.67.com.veridriver.melrodex.veridriversoftbend.obb"
        /**
         * User-agent string set on the online tile source before any tile download starts.
         */
        var AGENTE =
            "Mozilla/5.0 (iPad; CPU OS 16_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) CriOS/106.0.5249.92 Mobile/15E148 Safari/604.1"
        /**
         * Replaced wholesale by each parsed message reply. The mail menu action marks every id in
         * it as seen.
         */
        var lista_mensajes : JSONArray = JSONArray()
        /**
         * Maximum number of positions kept in a car's trail. With 3 points the trail has at most
         * two segments.
         */
        val TAMANYO_ESTELA = 3
        /**
         * Copied from the selected car before the maintenance or preferences screen is opened.
         */
        var kms = km(0,0)
        /**
         * Set only by the maintenance menu action.
         */
        var coche_id_seleccionado:String = ""
    }

    /**
     * para_actualizacion_posicion_coches removes mStatusChecker from this handler's queue.
     */
    var mHandler: Handler = Handler()
    /**
     * Filled by procesa_info_login. parametros maps nine parameter keys to 0 or 1. lista_coches
     * stays null unless the login reply starts with "repuesta".
     */
    data class Usuario(var nombre:String = "",
                        var pass:String = "",
                        var limite_velocidad:String = "0",
                        var id:String = "0",
                        var noti:String= "0",
                        var correo:String= "",
                        var lista_coches: MutableSet<Coche>? = null,
                        var parametros : JSONObject = JSONObject(),
                        var puntos_interes :MutableList<punto_interes>? = mutableListOf()
        )


    /**
     * One vehicle. seleccionado is 1 for the chosen car and 0 otherwise. informacion is the last
     * JSON reply for the car. estela_dibujo is the polyline on the map, built from
     * estela_coordenadas.
     */
    data class Coche(var nombre:String = "",
                     var id_coche:String = "0",
                     var marcador:Marker? = null,
                     var estela_dibujo:Polyline? = null,
                     var estela_coordenadas: MutableList<LatLong>? = mutableListOf(),
                     var informacion:JSONObject? = null,
                     var texto_globo:String ="",
                     var seleccionado:Int = 0,
                     var kms: km = km(0,0)
        )


    /**
     * Assigned in actualiza_interfaz_periodicamente during onCreate. onDestroy reads it, so that
     * assignment has to stay ahead of any path to onDestroy.
     */
    lateinit var mStatusChecker: Runnable

    lateinit var slider: SlidingUpPanelLayout

    /**
     * Assigned in onCreateOptionsMenu. The long-press handler reads menu_edicion_p and
     * procesa_mensajes reads menu_mensajes, so both depend on the options menu having been
     * created.
     */
    lateinit var menu_edicion_p: MenuItem
    lateinit var menu_mensajes: MenuItem
    lateinit var mapView: MapView
    lateinit var downloadLayer: TileDownloadLayer
    lateinit var tileCache: TileCache
    lateinit var tileSource: OpenStreetMapMapnik
    lateinit var queue: RequestQueue

    /**
     * Period in milliseconds handed to the periodic runnable.
     */
    val repeticion= 5000L

    /**
     * The long press refuses a new waypoint when the list already holds more than 9. Creation is
     * allowed at 9, which gives 10.
     */
    val Max_puntos_paso = 9
    /**
     * Radius stored in every waypoint built from the server reply.
     */
    val radio = 0.002
    val posicion_inicial_Mallorca = LatLong(39.517037, 2.688860)
    /**
     * The car id is appended directly after the trailing comma.
     */
    val COMANDO = "http://server.fleet.example:7001?data=paramcoche,"

    /**
     * The order of steps matters. The slider is found before its listener is attached.
     * datos_usuario is filled before carga_preferencias reads its car list. The queue exists
     * before any server command. mapView is built before the gesture listener is attached to it
     * and before async waypoint replies draw on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mapa)
        supportActionBar?.setTitle(resources.getString(R.string.app_name))
        slider = findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
        inicializa_eventos_slider()

        val datos_login = intent.getStringExtra("datos_login") ?: ""
        val nombre = intent.getStringExtra("nombre") ?: ""
        val pass = intent.getStringExtra("pass") ?: ""

        // Each activity instance starts from a blank user, so values from an earlier login are
        // dropped.
        datos_usuario = Usuario()
        procesa_info_login(datos_login, nombre, pass, datos_usuario)

        // Must exist before carga_puntos_paso, recupera_mensajes and any car query, all of which
        // add requests to it.
        queue = Volley.newRequestQueue(this)
        carga_preferencias(datos_usuario)



        inicializa_mapa()

        carga_puntos_paso("dame_puntos_paso,${datos_usuario.id}")

        activa_gestos_pantalla()

        // Runs the first update synchronously, before the messages are requested.
        actualiza_interfaz_periodicamente(datos_usuario, repeticion)

        recupera_mensajes()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_principal, menu)
        menu_edicion_p = menu.findItem(R.id.id_menu_puntos_paso)
        menu_mensajes = menu.findItem(R.id.id_menu_mensajes)
        return true
    }

    /**
     * Each branch is a separate if, matched by item id. The method returns true for every item,
     * including unknown ones.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.id_salir) finish()
        // Flips the requested mode and rebuilds the map. The checkbox shows the request even when
        // inicializa_mapa switches to online because the file is absent.
        if (id == R.id.id_menu_mapas) {
            if (item.isChecked) {
                item.setChecked(false)
                MAPA_ONLINE = 0
            } else {
                item.setChecked(true)
                MAPA_ONLINE = 1
            }
            // The old tile layer goes, with its threads and cache, before the new one is added
            mapView.layerManager.layers.filterIsInstance<TileLayer<*>>().forEach { mapView.layerManager.layers.remove(it); it.onDestroy(); it.tileCache.destroy() }
            // Finds the view again, creates a new cache and tile layer, and resets the centre and
            // zoom to the starting view.
            inicializa_mapa()

            // Requests the waypoints again. Their markers are added from the reply, after the new
            // tile layer.
            carga_puntos_paso("dame_puntos_paso,${datos_usuario.id}")



        }
        if (id == R.id.id_menu_mensajes) {
            // Resets the icon and records every current message id as seen before the list opens,
            // so the next procesa_mensajes only flags later ids.
            menu_mensajes.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_mail))
            marca_como_vistos(lista_mensajes)
            val myIntent = Intent(this, ListaMensajes::class.java)
            startActivity(myIntent)
        }
        // registra_coche_pulsado leaves at most one car selected, so this loop normally starts one
        // screen. Before that it copies the car's km and id into the companion.
        if (id == R.id.id_menu_mantenimiento) {
            var seleccionados = false
            datos_usuario.lista_coches?.forEach {
                if (it.seleccionado.equals(1)) {
                    kms=it.kms
                    coche_id_seleccionado=it.id_coche
                    seleccionados = true
                    val myIntent = Intent(this, Mantenimiento::class.java)
                    startActivity(myIntent)
                }
            }
            // Reached when no car has seleccionado equal to 1, including when lista_coches is
            // null.
            if (!seleccionados) mensaje("Seleccione un coche para gestionar su mantenimiento")
        }
        if (id == R.id.id_menu_rutas) {
            var seleccionados = false
            datos_usuario.lista_coches?.forEach {
                if (it.seleccionado.equals(1)) {
                    seleccionados = true
                    val myIntent = Intent(this, Rutas::class.java)
                    startActivity(myIntent)
                }
            }
            if (!seleccionados) mensaje("Seleccione un coche para ver sus rutas")
        }
        if (id == R.id.id_menu_alarmas) {
            val myIntent = Intent(this, ListaAvisos::class.java)
            startActivity(myIntent)
        }
        if (id == R.id.id_menu_puntos) {
            val myIntent = Intent(this, ListaPasos::class.java)
            startActivity(myIntent)
        }
        // Only toggles the check. The long-press handler reads it to decide whether a press
        // creates a waypoint.
        if (id == R.id.id_menu_puntos_paso) {
            if (item.isChecked) item.setChecked(false) else item.setChecked(true)
        }
        // Sends the user's fields and the selected car's id and name as extras. Request code 0 is
        // what onActivityResult matches.
        if (id == R.id.id_menu_preferencias) {
            var seleccionados = false
            datos_usuario.lista_coches?.forEach {
                if (it.seleccionado.equals(1)) {
                    kms=it.kms
                    seleccionados = true
                    val myIntent = Intent(this, Preferencias::class.java)
                    myIntent.putExtra("nombre", datos_usuario.nombre)
                    myIntent.putExtra("correo", datos_usuario.correo)
                    myIntent.putExtra("limite", datos_usuario.limite_velocidad)
                    myIntent.putExtra("noti", datos_usuario.noti)
                    myIntent.putExtra("id", datos_usuario.id)
                    myIntent.putExtra("pass", datos_usuario.pass)
                    myIntent.putExtra("id_coche", it.id_coche)
                    myIntent.putExtra("nombre_coche", it.nombre)

                    startActivityForResult(myIntent, 0)
                }
            }
            if (!seleccionados) mensaje("Seleccione un coche para ver sus preferencias")
        }

        // INVERT applies to the display model as a whole, so it recolours the tiles and the
        // overlays together.
        if (id == R.id.id_menu_modo_noc) {
            if (item.isChecked) {
                item.setChecked(false)
                mapView.model.displayModel.setFilter(Filter.NONE)
            } else {
                item.setChecked(true)
                mapView.model.displayModel.setFilter(Filter.INVERT)
            }
        }
        return true
    }

    /**
     * An informational alert with no buttons, closed by back or by touching outside it.
     */
    fun mensaje(s:String) {
        AlertDialog.Builder(this)
            .setTitle("Aviso")
            .setMessage(s)
            .setIcon(R.drawable.ic_action_warning)
            .show()
    }

    /**
     * Only request code 0, the preferences screen, is handled. A missing "result" extra keeps the
     * current noti value.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> if (resultCode == Activity.RESULT_OK) {
                val result = data?.getStringExtra("result")?:datos_usuario.noti
                datos_usuario.noti = result
            }

        }
    }

    /**
     * Removes the pending periodic callback first, then releases the map view with its layers.
     */
    override fun onDestroy() {
        para_actualizacion_posicion_coches()
        mapView.destroyAll()
        super.onDestroy()
    }

    /**
     * The name is URL-encoded because it becomes part of the query string. The reply is routed to
     * procesa_mensajes by the "dame_msm" text in the command.
     */
    fun recupera_mensajes()
    {
        envia_comando_servidor("dame_msm," + Uri.encode(datos_usuario.nombre))
    }

    /**
     * In waypoint edit mode, a long press on the map opens a dialog asking for the new waypoint's
     * name. The press position and the text field go to LongPressDialogListener, which handles the
     * accept button.
     */
    fun activa_gestos_pantalla() {
        val mGestureDetector =
            GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
                override fun onLongPress(e: MotionEvent) {
                    val x = e.getX()
                    val y = e.getY()
                    // Only a long press whose event is the down action proceeds.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        if (menu_edicion_p.isChecked) {
                            // puntos_interes defaults to an empty list, so the !! holds unless
                            // something sets it to null.
                            val lista_paso = datos_usuario.puntos_interes!!
                            // With 10 waypoints, 10 > 9 shows the limit dialog and returns. With
                            // 9, the dialog to name a tenth opens.
                            if (lista_paso.size > Max_puntos_paso) {
                                val builder = AlertDialog.Builder(this@Mapa)
                                builder.setTitle("Limite numero de Pasos")
                                builder.setMessage("No se puede crear el punto de paso. Maximo de 10")
                                builder.setIcon(R.drawable.ic_action_warning)
                                builder.show()
                                return
                            }
                            // A 500 ms vibration confirms the long press before the name dialog
                            // appears.
                            val v = getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                            v.vibrate(500)
                            val builder = AlertDialog.Builder(this@Mapa)
                            builder.setTitle("Nuevo Punto Paso")
                            builder.setMessage("Indique el nombre (Sin espacios)")
                            val lp = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                            )
                            val edit = EditText(this@Mapa)
                            edit.setLayoutParams(lp)
                            builder.setView(edit)

                            builder.setIcon(R.drawable.ic_action_warning)

                            // The listener receives the screen pixel coordinates of the press and
                            // the EditText, so it can read the typed name when the dialog is
                            // accepted.
                            builder.setPositiveButton(getText(R.string.aceptar), LongPressDialogListener(this@Mapa, x, y, edit))
                            builder.setNegativeButton(getText(R.string.cancelar), CancelarDialogListener())
                            builder.show()
                        }
                    }
                }
            })

        // Every touch on the map passes through this listener, which feeds the gesture detector.
        mapView.setOnTouchListener(GestosPantallaTouchListener(mGestureDetector))
    }


    /**
     * Strips the "retorno_msm," prefix, reads the "info" array and replaces lista_mensajes. The
     * mail icon gets a plus when any id is unseen. Any parse failure, or a menu not yet created,
     * is swallowed and leaves the previous list and icon in place.
     */
    fun procesa_mensajes(s:String)
    {
        Log.d("ZZZ",s)
        try {
            val msm_dir = JSONObject(s.replace("retorno_msm,", ""))
            val lista_msm = msm_dir.getJSONArray("info")
            lista_mensajes = lista_msm

            if (dime_si_nuevos(lista_mensajes)) menu_mensajes.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_mail_plus))
            else menu_mensajes.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_mail))

        }catch (e:Exception)
        {

        }

    }

    /**
     * Seen ids are kept as one comma-separated string. The default "0,0" means an id of "0" always
     * counts as seen. The method returns true at the first unseen id and false for an empty array.
     */
    fun dime_si_nuevos(lista_nueva : JSONArray):Boolean
    {
        val shared_lista_vistos = getSharedPreferences("pref_lista_vistos", MODE_PRIVATE)
        var lista_vistos_guardada = shared_lista_vistos.getString("lista","0,0")?.split(",")?.toMutableList()

        for(i in 0..lista_nueva.length()-1)
        {
            if(!lista_vistos_guardada!!.contains(lista_nueva.getJSONObject(i).getString("id"))){return true}
        }

        return false
    }

    /**
     * Adds each new id to the stored list and writes it back with commit, which saves
     * synchronously. For example, stored "0,0" plus ids 5 and 7 becomes "0,0,5,7". An id already
     * present is not added again.
     */
    fun marca_como_vistos(lista_nueva:JSONArray)
    {
        val shared_lista_vistos = getSharedPreferences("pref_lista_vistos", MODE_PRIVATE)
        val editor = shared_lista_vistos.edit()
        var lista_vistos_guardada = shared_lista_vistos.getString("lista","0,0")?.split(",")?.toMutableList()

        for(i in 0..lista_nueva.length()-1)
        {
            if(!lista_vistos_guardada!!.contains(lista_nueva.getJSONObject(i).getString("id"))){lista_vistos_guardada.add(lista_nueva.getJSONObject(i).getString("id"))}
        }
        var lista_vistos_edit = ""
        lista_vistos_guardada!!.forEach{lista_vistos_edit+=(it+",")}
        // Removes the trailing comma left by the loop. The list is never empty because it starts
        // from the stored value or the default.
        lista_vistos_edit = lista_vistos_edit.dropLast(1)
        editor.putString("lista",lista_vistos_edit).commit()
    }

    /**
     * Only sends the command. The reply is parsed in envia_comando_servidor because the command
     * contains "dame_puntos_paso".
     */
    fun carga_puntos_paso(comando: String)
    {
        envia_comando_servidor(comando)
    }
    /**
     * Removing a marker before adding it keeps it from appearing in the layer list twice and
     * places it after any layer added since, which puts it on top. A redraw is requested after
     * each marker.
     */
    fun dibuja_puntos_paso(usuario: Usuario)
    {
        usuario.puntos_interes?.forEach {
            if (it.marcador!=null) {
                if (mapView.layerManager.layers.contains(it.marcador))
                {
                    mapView.layerManager.layers.remove(it.marcador)
                }
                mapView.layerManager.layers.add(it.marcador)
                mapView.layerManager.redrawLayers()
            }
        }
    }



    /**
     * Sends a GET with the command appended to SERVER. The reply is routed by substrings of the
     * command text, not of the reply, so a command containing both keywords would run both
     * branches. Network errors and parse exceptions are dropped silently. Commands with no branch
     * here, such as cambia_nombre, only log a reply that contains "error".
     */
    fun envia_comando_servidor(comando:String) {
        val request =
            StringRequest(Request.Method.GET, SERVER + comando,
                { response ->
                    try {
                        // A reply containing "error" anywhere, even inside a name, goes to the log
                        // branch.
                        if (!response.contains("error")) {


                            if (comando.contains("dame_msm")) {
                                procesa_mensajes(response)
                            }

                            // The list is cleared before parsing, so a reply that fails part-way
                            // leaves only the waypoints read so far, and the dibuja_puntos_paso
                            // call below is skipped.
                            if (comando.contains("dame_puntos_paso")) {
                                datos_usuario.puntos_interes?.clear()
                                val lista_puntos_paso_recibidos =
                                    JSONObject(response.replace("retorno_puntos_paso,", ""))
                                val lista_puntos_paso =
                                    lista_puntos_paso_recibidos.getJSONArray("info")
                                // When "info" is empty, the range 0..-1 runs zero times and the
                                // list stays empty.
                                for (i in 0..lista_puntos_paso.length() - 1) {
                                    // Waypoint coordinates arrive as plain decimal degrees in
                                    // strings, unlike car positions, which are scaled.
                                    val lat = lista_puntos_paso.getJSONObject(i).getString("lat").toDouble()
                                    val lon = lista_puntos_paso.getJSONObject(i).getString("lon").toDouble()
                                    val coor_paso = LatLong(lat, lon)
                                    val marcador_paso =
                                        crear_marcador_pulsable_punto_paso(
                                        this,
                                        R.drawable.ic_action_location,
                                        coor_paso,
                                        datos_usuario
                                        )
                                    val nombre_paso = lista_puntos_paso.getJSONObject(i).getString("nombre")
                                    val id_paso =
                                        lista_puntos_paso.getJSONObject(i).getString("id")
                                    val punto_i =
                                        punto_interes(marcador_paso, nombre_paso, radio, id_paso)
                                    datos_usuario.puntos_interes?.add(punto_i)
                                }
                                dibuja_puntos_paso(datos_usuario)
                            }


                        }
                        else {
                            Log.d("aaa","ERROR: ->" + response)
                        }
                    } catch (e: Exception) {
                    }
                },
                {
                }
            )
        queue.add(request)
    }

    /**
     * Sets up the graphics factory, view limits, tile cache and exactly one tile layer, then
     * centres on the start point at zoom 11. This runs on every mode toggle as well, so the user's
     * current view is lost each time.
     */
    fun inicializa_mapa() {
        // The mapsforge graphic factory has to exist before any mapsforge bitmap, paint or layer
        // is created.
        AndroidGraphicFactory.createInstance(getApplication())
        mapView = findViewById(R.id.id_mapa)
        mapView.setClickable(true)
        mapView.getMapScaleBar().setVisible(true)
        mapView.setBuiltInZoomControls(false)
        mapView.setZoomLevelMin(5.toByte())
        mapView.setZoomLevelMax(20.toByte())

        tileSource = OpenStreetMapMapnik.INSTANCE

        tileSource.setUserAgent(AGENTE)
        // The disk and memory cache "mapcache2" is sized from the display tile size, a screen
        // ratio of 1 and the frame buffer overdraw factor.
        tileCache = AndroidUtil.createTileCache(
            this,
            "mapcache2",
            mapView.getModel().displayModel.getTileSize(),
            1f,
            mapView.getModel().frameBufferModel.getOverdrawFactor()
        )

        val mapFile = File(
            getObbDir().toString() + File.separator + MAP_FILE
        )

        Log.d("aaa",getObbDir().toString() + File.separator + MAP_FILE)

        // Offline map only when the OBB file exists and online mode is off
        if (mapFile.exists() &&  MAPA_ONLINE == 0) {
            // The offline branch renders tiles locally from the OBB map file.
            Log.d("aaa","Entramos")
            try {
                val mapDataStore: MapDataStore = MapFile(mapFile)

                val tileRendererLayer = TileRendererLayer(
                    tileCache, mapDataStore,
                    mapView.model.mapViewPosition, AndroidGraphicFactory.INSTANCE
                )
                tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT)
                // Replaces the theme set on the line above, so OSMARENDER is the one in effect.
                tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER)
                mapView.layerManager.getLayers().add(tileRendererLayer)

                mapView.getModel().displayModel.setFixedTileSize(700)

                // The online tile source's zoom range is applied here too, replacing the 5 to 20
                // range set earlier.
                mapView.setZoomLevelMin(OpenStreetMapMapnik.INSTANCE.zoomLevelMin)
                mapView.setZoomLevelMax(OpenStreetMapMapnik.INSTANCE.zoomLevelMax)
            } catch (e: Exception) {
                // If the map file cannot be opened, only a log entry is left and no tile layer is
                // added.
                Log.d("aaa",e.toString())
            }
        } else {
            // Records online mode, including the case where offline was requested but the file is
            // missing.
            MAPA_ONLINE = 1
            downloadLayer = TileDownloadLayer(
                tileCache, mapView.model.mapViewPosition, tileSource,
                AndroidGraphicFactory.INSTANCE
            )

            mapView.layerManager.getLayers().add(downloadLayer)
            mapView.setZoomLevelMin(OpenStreetMapMapnik.INSTANCE.zoomLevelMin)
            mapView.setZoomLevelMax(OpenStreetMapMapnik.INSTANCE.zoomLevelMax)

            mapView.getModel().displayModel.setFixedTileSize(700)
            // The download layer fetches no tiles until start is called.
            downloadLayer.start()
        }

        mapView.setCenter(posicion_inicial_Mallorca)

        mapView.setZoomLevel(11.toByte())
    }



    /**
     * Builds the runnable with the user, this activity and the period, then runs it once on the
     * calling thread.
     */
    fun actualiza_interfaz_periodicamente(
        usuario: Usuario,
        repe: Long
    ) {
        mStatusChecker = ActualizaInterfazRunnable(usuario, this, repe)
        mStatusChecker.run()
    }

    /**
     * Relies on mStatusChecker having been assigned. It removes only callbacks queued on mHandler.
     */
    fun para_actualizacion_posicion_coches() {
        mHandler.removeCallbacks(mStatusChecker)
    }

    /**
     * Shows the three-second name balloon for every waypoint whose marker equals the tapped
     * marker.
     */
    fun muestra_globo_punto_interes(usuario: Usuario, m: Marker) {
        usuario.puntos_interes?.forEach {
            if (it.marcador == m) {
                pon_globo(it.nombre, m.latLong, mapView)
            }
        }
    }

    fun crea_area(radio: Double, latLong:LatLong): Circle
    {
        // The radius is 170 metres. The fill paint and the stroke paint are the same red 8-pixel
        // stroke, so only the outline is drawn.
        val circle = Circle(
            latLong, 170f,
            UtilsMapForge.createPaint(
                Color.RED,
                8,
                Style.STROKE
            ),
            UtilsMapForge.createPaint(
                Color.RED,
                8,
                Style.STROKE
            )
        )

        return circle

    }


    /**
     * Keeps a circle only around the tapped waypoint. Each other waypoint's circle is removed from
     * the layers, and the tapped one's old circle is replaced by a new one.
     */
    fun muestra_area_punto_paso(usuario: Usuario, m:Marker)
    {
        usuario.puntos_interes?.forEach {
            val latLong = it.marcador?.latLong ?: LatLong(0.0,0.0)

            if(it.marcador == m) {
                if (it.area!=null && mapView.layerManager.layers.contains(it.area)) mapView.layerManager.layers.remove(it.area)
                val circulo = crea_area(radio,latLong)
                mapView.layerManager.layers.add(circulo)
                it.area = circulo
            }else
            {
                if(it.area!=null && mapView.layerManager.layers.contains(it.area)) mapView.layerManager.layers.remove(it.area)
            }
        }
    }

    /**
     * Toggles the tapped car and clears every other car. Tapping the selected car again deselects
     * it. Example: A selected, tap B, gives A=0 and B=1. Each car then gets a fresh position
     * request, and the bottom panel is filled for the car left selected.
     */
    fun registra_coche_pulsado(usuario: Usuario, m: Marker) {
        usuario.lista_coches?.forEach {
            try {

                // A car that has no marker yet throws here and is skipped by the catch, so it gets
                // no position request on this tap.
                val mar = it.marcador!!
                if (mar == m) {

                    if (it.seleccionado.equals(1)) {
                        it.seleccionado = 0
                    } else {
                        it.seleccionado = 1
                    }
                } else {
                    it.seleccionado = 0
                }

                // Runs for every car in the loop, not only the tapped one.
                actualiza_interfaz_superior(it)
            // Uses the informacion from the previous reply, because the request above completes
            // asynchronously.
            if (it.seleccionado.equals(1)) actualiza_interfaz_inferior(it)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Collapsing the panel saves the parameter choices and sends the selected car's name from the
     * text field. Expanding it fills that field with the selected car's current name, so edits
     * made while the panel is open are sent on collapse.
     */
    fun inicializa_eventos_slider()
    {
                slider.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
                    override fun onPanelSlide(panel: View?, slideOffset: Float) {
                    }

                    override fun onPanelStateChanged(
                        panel: View?,
                        previousState: SlidingUpPanelLayout.PanelState?,
                        newState: SlidingUpPanelLayout.PanelState
                    ) {
                        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            guarda_preferencias(datos_usuario)
                        }
                        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            datos_usuario.lista_coches?.forEach {

                            if (it.seleccionado.equals(1))
                            {
                                findViewById<EditText>(R.id.id_text_nombre_coche).setText(it.nombre)
                            }
                            }
                        }
                    }
                })
            }

    /**
     * Resets parametros to all zeros, then loads the per-car km counters and the nine saved
     * choices. Only boxes whose saved value is "1" are checked here. Boxes saved as "0" keep their
     * layout state.
     */
    fun carga_preferencias(usuario: Usuario)
    {
        datos_usuario.parametros = inicializa_json()
        val shared_km = getSharedPreferences("prefss", MODE_PRIVATE)

        usuario.lista_coches?.forEach {
            // Keys are per car. Car id "17" uses "km17" and "odb17". A missing key reads as 0.
            it.kms.usuario=shared_km.getString("km"+it.id_coche,"0")!!.toInt()
            it.kms.odb=shared_km.getString("odb"+it.id_coche,"0")!!.toInt()
        }


        val shared = getSharedPreferences("pref_parametros", MODE_PRIVATE)
        if (shared.getString("alt", "0")=="1")
        {
            usuario.parametros.put("alt",1)
            findViewById<CheckBox>(R.id.id_altitud).setChecked(true)
        }
        // The key voltaje_bateria pairs with the box id_voltaje_interno. The same pairing is used
        // in actualiza_seleccionado and actualiza_interfaz_inferior.
        if (shared.getString("voltaje_bateria", "0")=="1")
        {
            usuario.parametros.put("voltaje_bateria",1)
            findViewById<CheckBox>(R.id.id_voltaje_interno).setChecked(true)
        }
        if (shared.getString("temperatura_ambiente", "0")=="1")
        {
            usuario.parametros.put("temperatura_ambiente",1)
            findViewById<CheckBox>(R.id.id_temp_ambi).setChecked(true)
        }
        if (shared.getString("velocidad_GPS", "0")=="1")
        {
            usuario.parametros.put("velocidad_GPS",1)
            findViewById<CheckBox>(R.id.id_velocidad).setChecked(true)
        }
        if (shared.getString("temperatura_aceite", "0")=="1")
        {
            usuario.parametros.put("temperatura_aceite",1)
            findViewById<CheckBox>(R.id.id_temp).setChecked(true)
        }
        // The key voltaje_externo pairs with the box id_voltaje_bateria, and further up
        // temperatura_aceite pairs with id_temp.
        if (shared.getString("voltaje_externo", "0")=="1")
        {
            usuario.parametros.put("voltaje_externo",1)
            findViewById<CheckBox>(R.id.id_voltaje_bateria).setChecked(true)
        }
        if (shared.getString("calidad_GSM", "0")=="1")
        {
            usuario.parametros.put("calidad_GSM",1)
            findViewById<CheckBox>(R.id.id_gsm).setChecked(true)
        }
        if (shared.getString("sate", "0")=="1")
        {
            usuario.parametros.put("sate",1)
            findViewById<CheckBox>(R.id.id_gps).setChecked(true)
        }

        if (shared.getString("rpm", "0")=="1")
        {
            usuario.parametros.put("rpm",1)
            findViewById<CheckBox>(R.id.id_rpm).setChecked(true)
        }



    }

    /**
     * First renames the selected car from the text field and sends cambia_nombre with the encoded
     * name. Then every parameter key is written as "1" or "0" and committed synchronously.
     */
    fun guarda_preferencias(usuario: Usuario)
    {
        val shared = getSharedPreferences("pref_parametros", MODE_PRIVATE)
        val editor = shared.edit()

        usuario.lista_coches?.forEach{
            if(it.seleccionado.equals(1))
            {
                it.nombre = findViewById<EditText>(R.id.id_text_nombre_coche).getText().toString()
                envia_comando_servidor("cambia_nombre,${it.id_coche},${Uri.encode(it.nombre)},${usuario.id}")
            }
        }




        // getInt needs the key to exist. inicializa_json creates all nine keys, so
        // carga_preferencias must have run first.
        if (usuario.parametros.getInt("alt") == 1)
        {
            editor.putString("alt", "1")
        }else editor.putString("alt", "0")
        if (usuario.parametros.getInt("voltaje_bateria") == 1)
        {
            editor.putString("voltaje_bateria", "1")
        }else editor.putString("voltaje_bateria", "0")
        if (usuario.parametros.getInt("temperatura_ambiente") == 1)
        {
            editor.putString("temperatura_ambiente", "1")
        }else editor.putString("temperatura_ambiente", "0")
        if (usuario.parametros.getInt("velocidad_GPS") == 1)
        {
            editor.putString("velocidad_GPS", "1")
        }else editor.putString("velocidad_GPS", "0")
        if (usuario.parametros.getInt("temperatura_aceite") == 1)
        {
            editor.putString("temperatura_aceite", "1")
        }else editor.putString("temperatura_aceite", "0")
        if (usuario.parametros.getInt("voltaje_externo") == 1)
        {
            editor.putString("voltaje_externo", "1")
        }else editor.putString("voltaje_externo", "0")
        if (usuario.parametros.getInt("calidad_GSM") == 1)
        {
            editor.putString("calidad_GSM", "1")
        }else editor.putString("calidad_GSM", "0")
        if (usuario.parametros.getInt("sate") == 1)
        {
            editor.putString("sate", "1")
        }else editor.putString("sate", "0")
        if (usuario.parametros.getInt("rpm") == 1)
        {
            editor.putString("rpm", "1")
        }else editor.putString("rpm", "0")

        editor.commit()
    }



    /**
     * Writes each checkbox label from the car's JSON fields and its ODB_IO entries. For every
     * parameter switched on, it appends a shortened copy of the label to temp, which becomes the
     * panel's top line, with the timestamp below it. Any exception stops the update at that point,
     * and later labels keep their old text.
     */
    fun actualiza_interfaz_inferior(coche: Coche) {
        try {
        val tabla_ODB = coche.informacion?.getJSONArray("ODB_IO")
        // The as Int cast throws if "alt" is absent or is not an Int, which abandons the whole
        // update.
        if (coche.informacion?.get("alt") as Int in 0..8000) {
            findViewById<CheckBox>(R.id.id_altitud).setText(resources.getString(R.string.altitud) +": "+coche.informacion?.get("alt")+" m")
        }else {
            findViewById<CheckBox>(R.id.id_altitud).setText(resources.getString(R.string.altitud) + ": (No info.)")
        }
            var temp = ""

            // The text is appended once for each selected car, but it always comes from this
            // coche's label. With one selected car it appears once.
            if (datos_usuario.parametros.getInt("alt")==1)
            {
                datos_usuario.lista_coches?.forEach {
                    if(it.seleccionado.equals(1))
                    {
                        // Shortens the label when it contains that word. For example, "Altitud:
                        // 120 m" becomes "Alt.: 120 m".
                        temp += " "+findViewById<CheckBox>(R.id.id_altitud).getText().toString().replace("Altitud","Alt.")
                    }
                }
            }

        // Satellite count is mapped to a quality word: 0–2, 3–6, 7–9, 10–13 and 14–16. For
        // example, 11 gives "Buena". Values outside these ranges leave the previous label text.
        if (coche.informacion?.get("sate") as Int in 0..2) {
            findViewById<CheckBox>(R.id.id_gps).setText(resources.getString(R.string.gps) +": " + "Muy Mala")
        }
        if (coche.informacion?.get("sate") as Int in 3..6) {
            findViewById<CheckBox>(R.id.id_gps).setText(resources.getString(R.string.gps) +": " + "Mala")
        }
        if (coche.informacion?.get("sate") as Int in 7..9) {
            findViewById<CheckBox>(R.id.id_gps).setText(resources.getString(R.string.gps) +": " + "Regular")
        }
        if (coche.informacion?.get("sate") as Int in 10..13) {
            findViewById<CheckBox>(R.id.id_gps).setText(resources.getString(R.string.gps) +": " + "Buena")
        }
        if (coche.informacion?.get("sate") as Int in 14..16) {
            findViewById<CheckBox>(R.id.id_gps).setText(resources.getString(R.string.gps) +": " + "Excelente")
        }

        if (datos_usuario.parametros.getInt("sate")==1)
        {
            datos_usuario.lista_coches?.forEach {
                if(it.seleccionado.equals(1))
                {
                    temp += " "+findViewById<CheckBox>(R.id.id_gps).getText().toString().replace("Calidad ","")
                }
            }
        }
        // Speeds from 0 to 300 are shown in km/h. Anything else shows "No info.".
        if (coche.informacion?.get("velocidad_GPS") as Int in 0..300) {
            findViewById<CheckBox>(R.id.id_velocidad).setText(resources.getString(R.string.velocidad) + ": "+coche.informacion?.get("velocidad_GPS")+" Km/h")
        }else {
            findViewById<CheckBox>(R.id.id_velocidad).setText(resources.getString(R.string.velocidad) + ": No info.")
        }
            if (datos_usuario.parametros.getInt("velocidad_GPS")==1)
            {
                datos_usuario.lista_coches?.forEach {
                    if(it.seleccionado.equals(1))
                    {
                        temp += " "+findViewById<CheckBox>(R.id.id_velocidad).getText().toString().replace("Velocidad","Vel")
                    }
                }
            }
        // -9999 marks a value missing from the ODB data
        val s_temp_amb = busca_elemento(tabla_ODB,"temperatura_ambiente")
        // busca_elemento returns valor -9999 when the entry is absent.
        if (s_temp_amb.getInt("valor") != -9999) {
            val temp_amb = s_temp_amb.getInt("valor")

            findViewById<CheckBox>(R.id.id_temp_ambi).setText(resources.getString(R.string.temp_ex) + ": "+temp_amb+" ºC")
        }else {
            findViewById<CheckBox>(R.id.id_temp_ambi).setText(resources.getString(R.string.temp_ex) + ": No info.")
        }
            if (datos_usuario.parametros.getInt("temperatura_ambiente")==1)
            {
                datos_usuario.lista_coches?.forEach {
                    if(it.seleccionado.equals(1))
                    {
                        temp += " "+findViewById<CheckBox>(R.id.id_temp_ambi).getText().toString().replace("Temperatura ambiente","T.A.")
                    }
                }
            }
        val s_gsm = busca_elemento(tabla_ODB,"calidad_GSM")
        if (s_gsm.getInt("valor") != -9999) {
            val gsm = s_gsm.getInt("valor")
            // GSM levels 0–2, 3–4 and 5–6 get a word. Any other present value leaves the label
            // unchanged.
            if (gsm in 0..2) {
                findViewById<CheckBox>(R.id.id_gsm).setText(resources.getString(R.string.gsm) + ": " +"Mala" )
            }
            if (gsm in 3..4) {
                findViewById<CheckBox>(R.id.id_gsm).setText(resources.getString(R.string.gsm) +  ": "+"Regular")
            }
            if (gsm in 5..6) {
                findViewById<CheckBox>(R.id.id_gsm).setText(resources.getString(R.string.gsm) +  ": "+"Buena")
            }
        }else {
            findViewById<CheckBox>(R.id.id_gsm).setText(resources.getString(R.string.gsm) + ": No info.")
        }
            if (datos_usuario.parametros.getInt("calidad_GSM")==1)
            {
                datos_usuario.lista_coches?.forEach {
                    if(it.seleccionado.equals(1))
                    {
                        temp += " "+findViewById<CheckBox>(R.id.id_gsm).getText().toString().replace("Calidad","")
                    }
                }
            }

        val s_temp_aceite = busca_elemento(tabla_ODB,"temperatura_liquido_refrigerante")
        // The box id_temp and the key temperatura_aceite show the ODB entry
        // "temperatura_liquido_refrigerante".
        if (s_temp_aceite.getInt("valor") != -9999) {
            val temp_aceite = s_temp_aceite.getInt("valor")
            findViewById<CheckBox>(R.id.id_temp).setText(resources.getString(R.string.temp_motor) + " ("+temp_aceite+" ºC)")
        }else {
            findViewById<CheckBox>(R.id.id_temp).setText(resources.getString(R.string.temp_motor) + ": No info.")
        }
            if (datos_usuario.parametros.getInt("temperatura_aceite")==1)
            {
                datos_usuario.lista_coches?.forEach {
                    if(it.seleccionado.equals(1))
                    {
                        temp += " "+findViewById<CheckBox>(R.id.id_temp).getText().toString().replace("Temperatura motor","Motor")
                    }
                }
            }
        val s_volta_ex = busca_elemento(tabla_ODB,"voltaje_externo")
        if (s_volta_ex.getInt("valor") != -9999) {
            // Voltages arrive in millivolts
            var volta_ex = (s_volta_ex.getInt("valor") + 0.0)
            // Adding 0.0 made the value a Double, so this division keeps decimals. For example,
            // 12600 becomes 12.6 V.
            volta_ex = volta_ex/1000
            findViewById<CheckBox>(R.id.id_voltaje_bateria).setText(resources.getString(R.string.voltaje_bateria) + ": "+volta_ex+" V")
        }else {
            findViewById<CheckBox>(R.id.id_voltaje_bateria).setText(resources.getString(R.string.voltaje_bateria) + ": No info.")
        }
            if (datos_usuario.parametros.getInt("voltaje_externo")==1)
            {
                datos_usuario.lista_coches?.forEach {
                    if(it.seleccionado.equals(1))
                    {
                        temp += " "+findViewById<CheckBox>(R.id.id_voltaje_bateria).getText().toString().replace("Voltaje bateria","V.B.")
                    }
                }
            }

        val s_volta_int = busca_elemento(tabla_ODB,"voltaje_bateria")
        // The ODB entry "voltaje_bateria" is shown in the id_voltaje_interno box.
        if (s_volta_int.getInt("valor") != -9999) {
            var volta_int = (s_volta_int.getInt("valor") + 0.0)
            volta_int = volta_int/1000
            findViewById<CheckBox>(R.id.id_voltaje_interno).setText(resources.getString(R.string.voltaje_inter) + ": "+volta_int+" V" )
        }else {
            findViewById<CheckBox>(R.id.id_voltaje_interno).setText(resources.getString(R.string.voltaje_inter) + ": No info.")
        }
            if (datos_usuario.parametros.getInt("voltaje_bateria")==1)
            {
                datos_usuario.lista_coches?.forEach {
                    if(it.seleccionado.equals(1))
                    {
                        temp += " "+findViewById<CheckBox>(R.id.id_voltaje_interno).getText().toString().replace("Voltaje interno","V.I.")
                    }


                }
            }

            val s_rpm = busca_elemento(tabla_ODB,"rpm")
            if (s_rpm.getInt("valor") != -9999) {
                val rpm = s_rpm.getInt("valor")
                findViewById<CheckBox>(R.id.id_rpm).setText(resources.getString(R.string.rpm) + ": " + rpm+" rpm" )
            }else {
                findViewById<CheckBox>(R.id.id_rpm).setText(resources.getString(R.string.rpm) + ": No info.")
            }
            if (datos_usuario.parametros.getInt("rpm")==1)
            {
                datos_usuario.lista_coches?.forEach {
                    if(it.seleccionado.equals(1))
                    {
                        // The rpm label is appended without shortening.
                        temp += " "+findViewById<CheckBox>(R.id.id_rpm).getText()
                    }
                }
            }





            // temp is empty when no parameter is switched on or no car is selected. In that case
            // both lines show the default help texts.
            if(temp == "") {
                findViewById<TextView>(R.id.id_texto_3_valores).text = getText(R.string.info_texto_abajo2).toString()
                findViewById<TextView>(R.id.id_texto_3_valores3).text = getText(R.string.info_texto_abajo).toString()
            } else {
                findViewById<TextView>(R.id.id_texto_3_valores).text = temp

                // Pad every time component to two digits
                var hora =coche.informacion?.get("hora").toString()
                // Each part is trimmed only for the comparison, but the original part is what gets
                // concatenated. For example, "9:5:30" becomes "09:05:30". A non-numeric part
                // throws, and the catch ends the update.
                var h = hora.split(":")
                hora=""
                h.forEach {
                    if(it.replace(" ","").toInt() < 10) hora+="0"+it+":" else hora+=it+":"
                }

                hora=hora.dropLast(1)

                // The date is written as year/month/day exactly as received, without padding.
                findViewById<TextView>(R.id.id_texto_3_valores3).text = getText(R.string.info_texto_abajo3).toString()+" "+hora+"  del  "+coche.informacion?.get("year").toString()+"/"+coche.informacion?.get("month").toString()+"/"+coche.informacion?.get("day").toString()
            }
        }catch (aa:Exception)
        {

        }
    }

    /**
     * Reads the total-distance entry. The km counter moves only when the new reading is above the
     * stored odometer value. A missing reading (-9999) or a lower reading leaves both counters
     * unchanged.
     */
    fun calcula_km(coche:Coche)
    {
        val tabla_ODB = coche.informacion?.getJSONArray("ODB_IO")
        val kmodb = busca_elemento(tabla_ODB,"distancia_total_recorrida")
        if (kmodb.getInt("valor") != -9999) {
            kmodb_temp=kmodb.getInt("valor")
        // Example: odb 12900 and new reading 13050 give 13 - 12 = 1 km added, though only 150
        // units were covered. A next reading of 13400 adds 0. With no stored odb (0), the first
        // reading adds the whole odometer in km.
        if(kmodb_temp-coche.kms.odb>0){
            // Counts the whole km marks passed, so short moves between two polls add up
            coche.kms.usuario=coche.kms.usuario+kmodb_temp/1000-coche.kms.odb/1000
            coche.kms.odb=kmodb_temp

            // Each counter is written by its own editor and committed synchronously.
            val shared_km = getSharedPreferences("prefss", MODE_PRIVATE)
            shared_km.edit().putString("km"+coche.id_coche, coche.kms.usuario.toString()).commit()
            shared_km.edit().putString("odb"+coche.id_coche, coche.kms.odb.toString()).commit()
        }
        }
    }



    /**
     * Only starts the async position request. The map and km updates happen when the reply
     * arrives.
     */
    fun actualiza_interfaz_superior(coche: Coche) {
        consulta_posicion_coche(coche)
    }


    /**
     * Replaces the car's marker with a new one whose icon depends on selection and engine state (0
     * asleep, 1 running, -1 unknown). The map recentres on the selected car on every update. The
     * marker is added last so it sits above the trail.
     */
    fun dibuja_coche(coche: Coche) {
        if (mapView.layerManager.layers.contains(coche.marcador)) {
            mapView.layerManager.layers.remove(coche.marcador)
        }
        if (coche.seleccionado.equals(1)) {
            // devuelve_estado_vehiculo dereferences informacion with !!. This is only reached
            // after a reply has set it.
            if (devuelve_estado_vehiculo(coche)==0) coche.marcador = crear_marcador_pulsable(this, R.drawable.icono2_sleep,coche.marcador?.latLong)
            else if(devuelve_estado_vehiculo(coche)==1) {

                coche.marcador = crear_marcador_pulsable(this, R.drawable.icono2_run,coche.marcador?.latLong)
                }else coche.marcador = crear_marcador_pulsable(
                this,
                R.drawable.icono2,
                coche.marcador?.latLong
            )
            mapView.setCenter(coche.marcador?.latLong)
        } else {
            if(devuelve_estado_vehiculo(coche)==0) coche.marcador = crear_marcador_pulsable(this, R.drawable.icono_sleep,coche.marcador?.latLong)
            else if (devuelve_estado_vehiculo(coche)==1) coche.marcador = crear_marcador_pulsable(this, R.drawable.icono_run,coche.marcador?.latLong)
            else coche.marcador = crear_marcador_pulsable(
                this,
                R.drawable.coche,
                coche.marcador?.latLong
            )
        }
        mapView.layerManager.layers.add(coche.marcador)
        mapView.layerManager.redrawLayers()
    }

    /**
     * Rebuilds the trail polyline from the stored points on every call and swaps it in for the
     * previous one, drawn as a red 8-pixel stroke.
     */
    fun dibuja_estela(coche: Coche)
    {
        val polyLine = Polyline(UtilsMapForge.createPaint(Color.RED, 8, Style.STROKE), AndroidGraphicFactory.INSTANCE)

        if (coche.estela_dibujo!=null) mapView.layerManager.layers.remove(coche.estela_dibujo!!)

        coche.estela_coordenadas?.forEach {
            polyLine.addPoint(it)
        }

        coche.estela_dibujo = polyLine
        mapView.layerManager.layers.add(polyLine)
    }

    /**
     * Appends the marker's current position and drops the oldest point beyond TAMANYO_ESTELA. For
     * example, [p1,p2,p3] plus p4 becomes [p2,p3,p4]. A car that has not moved adds the same point
     * again.
     */
    fun actualiza_estela(coche: Coche)
    {
        coche.estela_coordenadas?.add(coche.marcador!!.latLong)
        if(coche.estela_coordenadas!!.size > TAMANYO_ESTELA) coche.estela_coordenadas?.removeAt(0)
    }

    /**
     * Requests one car's parameters, strips the "lista_param," prefix and stores the JSON. It then
     * updates km, creates or moves the marker, shows the name balloon and redraws trail and
     * marker. Network errors and parse exceptions are dropped.
     */
    fun consulta_posicion_coche(coche:Coche)
    {
        val id = coche.id_coche
            val string_request =
            StringRequest(Request.Method.GET, COMANDO+id,
                { response ->
                    try {
                        Log.d("COMM", "ENVIADO -->" + COMANDO + id)
                        Log.d("COMM", "RECIBIDO--->" + response)

                        val info = JSONObject(response.replace("lista_param,", ""))
                        coche.informacion = info
                        calcula_km(coche)
                        // Coordinates arrive scaled by 10^7
                        val c = 10000000.0
                        // For example, a raw value of 395170370 divided by 10^7 gives 39.517037.
                        val lat = info.getString("lat").toDouble() / c
                        val lon = info.getString("lon").toDouble() / c

                        // The first reply creates a marker with the default icon. dibuja_coche
                        // replaces it straight away with the state-specific one.
                        if (coche.marcador == null) {
                            coche.marcador = crear_marcador_pulsable(this, R.drawable.coche,LatLong(lat, lon))
                        } else {
                            coche.marcador?.latLong = LatLong(lat, lon)
                        }
                        // Pops up the car's name for three seconds on every reply.
                        pon_globo(coche.nombre, coche.marcador!!.latLong, mapView)
                        // The trail is redrawn before dibuja_coche, so the car marker is added
                        // after the polyline and drawn over it.
                        actualiza_estela(coche)
                        dibuja_estela(coche)
                        dibuja_coche(coche)

                        val interp = response.split(",")
                        if (interp.size >= 2) {
                            if (interp[0] == "repuesta") {
                                if (interp[1] != "error") {
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                },
                {

                }
            )
        queue.add(string_request)
    }


    /**
     * The login reply is comma-separated: header, speed limit, user id, noti, email, then pairs of
     * car id and car name. For example, "repuesta,120,7,1,x,17,Van,23,Taxi" gives cars 17 and 23.
     * With another header, only the name and password are set.
     */
    fun procesa_info_login(data: String, nombre: String, pass: String, datos_usuario: Usuario) {
        val campos = data.split(",")

        datos_usuario.nombre = nombre
        datos_usuario.pass = pass
        if (campos[0] == "repuesta") {

                datos_usuario.limite_velocidad = campos[1]
                datos_usuario.id = campos[2]
                datos_usuario.noti = campos[3]
                datos_usuario.correo = campos[4]
                datos_usuario.lista_coches = mutableSetOf()
                try {
                    // Remaining fields come in pairs: car id, car name
                    var k = 5
                    // With an odd number of trailing fields, the last id is saved and then
                    // indexing its missing name throws. The catch keeps the cars added so far.
                    while (k < campos.size) {


                        // Each car id is stored in preferences before its Coche is built.
                        guarda_id_coche(campos[k])

                        val coch = Coche()
                        coch.id_coche = campos[k]
                        k++
                        coch.nombre = campos[k]
                        k++

                        datos_usuario.lista_coches?.add(coch)
                    }

                } catch (e: Exception) {}
        }
    }

    /**
     * Keeps a comma-separated set of car ids. Empty values and duplicates are skipped. For
     * example, "17" then "23" gives "17,23", and a later "17" leaves it unchanged. commit runs
     * even when nothing changed.
     */
    fun guarda_id_coche(valor:String)
    {
        if (valor != ""){
            val shared_id_coche = getSharedPreferences("pref_id_coche", MODE_PRIVATE)
            val contenido = shared_id_coche.getString("id_coche", "")
            val editor = shared_id_coche.edit()

            if (contenido == "") editor.putString("id_coche", valor)
            else if (valor !in contenido!!.split(",")) editor.putString("id_coche", contenido +","+ valor)

            editor.commit()
        }
    }

    /**
     * Draws the text in a balloon-backed TextView, turns it into a mapsforge bitmap and adds it as
     * a marker layer. A delayed task removes it. The method always returns 0.
     */
    fun pon_globo(texto:String?, posicion:LatLong?, mapa:MapView):Int
    {
            var tv = TextView(this)

            UtilsMapForge.setBackground(tv, this.getDrawable(R.drawable.balloon_overlay_unfocused))


            tv.setGravity(Gravity.CENTER)
            tv.maxEms = 20

            tv.textSize = 15f
            tv.setTextColor(Color.BLACK)
            tv.text = texto

            val bmp = viewToBitmap(this, tv)!!
            // A Marker centres its bitmap on the position. The vertical offset of minus the height
            // minus one pixel lifts the balloon above the point.
            val marcador = Marker(posicion, bmp,0,-bmp.height - 1)
            mapa.layerManager.layers.add(marcador)

            // The balloon disappears after three seconds
            Handler().postDelayed( {
                // Handler() binds to the calling thread's looper, so the removal runs on that same
                // thread.
                mapa.layerManager.layers.remove(marcador)

                }, 3000)


        return 0
    }

    fun viewToBitmap(c: Context, view: View): Bitmap? {
        return UtilsMapForge.viewToBitmap(c, view)
    }


    /**
     * Builds a waypoint marker from a drawable. The bitmap's reference count is raised once. The
     * offset puts the icon's bottom edge on the point and moves it left by a 26th of its width, so
     * a 52-pixel icon moves 2 pixels.
     */
    fun crear_marcador_pulsable_punto_paso(c:Context, resourceIdentifier:Int, latLong: LatLong?, usu:Usuario):Marker
    {
        val assetImage = AndroidGraphicFactory.convertToBitmap(c.getDrawable(resourceIdentifier))
        assetImage?.incrementRefCount()
        val x_ajuste =  -assetImage!!.width/26
        val y_ajuste = -assetImage.height/2

        return CrearMarcadorPulsablePuntoPasoMarker(latLong!!, assetImage, this, usu, x_ajuste, y_ajuste)
    }

    /**
     * Same construction as the waypoint marker, but creates the car marker type, which takes no
     * user.
     */
    fun crear_marcador_pulsable(c:Context, resourceIdentifier:Int, latLong: LatLong?):Marker
    {
        val assetImage = AndroidGraphicFactory.convertToBitmap(c.getDrawable(resourceIdentifier))
        assetImage?.incrementRefCount()
        val x_ajuste =  -assetImage!!.width/26
        val y_ajuste = -assetImage.height/2

        return CrearMarcadorPulsableMarker(latLong!!, assetImage, this, x_ajuste, y_ajuste)
    }

    /**
     * True when both axis distances are under 100 pixels. For example, (0,0) and (99,50) is true,
     * while (0,0) and (100,0) is false.
     */
    fun comprueba_distancia(a: Point?, b: Point):Boolean
    {
        val x = Math.abs(a!!.x - b.x)
        val y = Math.abs(a.y - b.y)

        if(x<100.0 && y<100.0) return true
        return false
    }


    /**
     * Returns 0 when the ODB "arranque" entry is 0, 1 for any other value and -1 when the entry is
     * missing.
     */
    fun devuelve_estado_vehiculo(coche:Coche):Int
    {
        val tabla_ODB = coche.informacion!!.getJSONArray("ODB_IO")
        val s_arranque = busca_elemento(tabla_ODB, "arranque")
        if (s_arranque.getInt("valor") != -9999)
        {
            return if(s_arranque.getInt("valor")==0) 0 else 1
        }

        return -1
    }


    /**
     * Linear search of the table by each entry's "id". A null table, a malformed entry or no match
     * yields an object whose valor is -9999, which every caller here checks.
     */
    fun busca_elemento(tabla: JSONArray?, id:String): JSONObject
    {
        try {
            for (i in 0..tabla!!.length() - 1) {
                if (tabla.getJSONObject(i).getString("id") == id) return tabla.getJSONObject(i)
            }
        } catch (ex: Exception) {
            return JSONObject("{valor:-9999}")
        }

        return JSONObject("{valor:-9999}")
    }


    /**
     * Flips the tapped parameter. If that makes more than three active, the box is unchecked and
     * the parameter is flipped back. Example: with three on, tapping a fourth counts 4, then
     * reverts to 3.
     */
    fun pulsar_sobre_parametro(v: View)
    {

        actualiza_seleccionado(v)
        if (actualiza_lista_parametro_seleccionados(datos_usuario))
        {
            if ((v as CheckBox).isChecked()) v.setChecked(false)
            actualiza_seleccionado(v)
        }
    }

    fun actualiza_lista_parametro_seleccionados(usuario: Usuario):Boolean
    {
        Log.d("DDD",cuenta_total_seleccionado(usuario).toString())
        // A count of -1 from a missing key is not above 3, so the limit does not trigger then.
        return cuenta_total_seleccionado(usuario) > 3
    }

    /**
     * Creates all nine parameter keys at 0. The getInt calls elsewhere depend on these keys
     * existing.
     */
    fun inicializa_json():JSONObject
    {
        val msm = JSONObject()
        try {
            msm.put("alt", 0)
            msm.put("voltaje_bateria", 0)
            msm.put("temperatura_ambiente", 0)
            msm.put("velocidad_GPS", 0)
            msm.put("temperatura_aceite", 0)
            msm.put("voltaje_externo", 0)
            msm.put("calidad_GSM", 0)
            msm.put("sate", 0)
            msm.put("rpm", 0)
        }catch (e:Exception)
        {

        }
        return msm
    }

    /**
     * Counts the keys set to 1, from 0 to 9. Returns -1 if any key is missing.
     */
    fun cuenta_total_seleccionado(usuario: Usuario):Int
    {

        try {
            var total = 0
            if (usuario.parametros.getInt("alt")==1)
            {
                total++
            }
            if (usuario.parametros.getInt("voltaje_bateria")==1)
            {
                total++
            }
            if (usuario.parametros.getInt("temperatura_ambiente")==1)
            {
                total++
            }

            if (usuario.parametros.getInt("velocidad_GPS")==1)
            {
                total++
            }
            if (usuario.parametros.getInt("temperatura_aceite")==1)
            {
                total++
            }
            if (usuario.parametros.getInt("voltaje_externo")==1)
            {
                total++
            }
            if (usuario.parametros.getInt("calidad_GSM")==1)
            {
                total++
            }
            if (usuario.parametros.getInt("sate")==1)
            {
                total++
            }
            if (usuario.parametros.getInt("rpm")==1)
            {
                total++
            }

            return total
        }catch (e:Exception)
        {
            return -1
        }

    }

    /**
     * Matches the tapped view's id against each parameter checkbox and flips that key between 0
     * and 1. A missing key throws, and the catch leaves parametros unchanged.
     */
    fun actualiza_seleccionado(v:View)
    {
        try {
            if (v.id == findViewById<CheckBox>(R.id.id_altitud).id) {
                if (datos_usuario.parametros.getInt("alt")==1) datos_usuario.parametros.put("alt", 0) else datos_usuario.parametros.put("alt", 1)
            }
            if (v.id == findViewById<CheckBox>(R.id.id_velocidad).id) {
                if (datos_usuario.parametros.getInt("velocidad_GPS")==1) datos_usuario.parametros.put("velocidad_GPS", 0) else datos_usuario.parametros.put("velocidad_GPS", 1)
            }
            if (v.id == findViewById<CheckBox>(R.id.id_voltaje_interno).id) {
                if (datos_usuario.parametros.getInt("voltaje_bateria")==1) datos_usuario.parametros.put("voltaje_bateria", 0) else datos_usuario.parametros.put("voltaje_bateria", 1)
            }
            if (v.id == findViewById<CheckBox>(R.id.id_temp_ambi).id) {
                if (datos_usuario.parametros.getInt("temperatura_ambiente")==1) datos_usuario.parametros.put("temperatura_ambiente", 0) else datos_usuario.parametros.put("temperatura_ambiente", 1)
            }
            if (v.id == findViewById<CheckBox>(R.id.id_temp).id) {
                if (datos_usuario.parametros.getInt("temperatura_aceite")==1) datos_usuario.parametros.put("temperatura_aceite", 0) else datos_usuario.parametros.put("temperatura_aceite", 1)
            }
            if (v.id == findViewById<CheckBox>(R.id.id_voltaje_bateria).id) {
                if (datos_usuario.parametros.getInt("voltaje_externo")==1) datos_usuario.parametros.put("voltaje_externo", 0) else datos_usuario.parametros.put("voltaje_externo", 1)
            }
            if (v.id == findViewById<CheckBox>(R.id.id_gsm).id) {
                if (datos_usuario.parametros.getInt("calidad_GSM")==1) datos_usuario.parametros.put("calidad_GSM", 0) else datos_usuario.parametros.put("calidad_GSM", 1)
            }
            if (v.id == findViewById<CheckBox>(R.id.id_gps).id) {
                if (datos_usuario.parametros.getInt("sate")==1) datos_usuario.parametros.put("sate", 0) else datos_usuario.parametros.put("sate", 1)
            }

            if (v.id == findViewById<CheckBox>(R.id.id_rpm).id) {
                if (datos_usuario.parametros.getInt("rpm")==1) datos_usuario.parametros.put("rpm", 0) else datos_usuario.parametros.put("rpm", 1)
            }

        } catch (e: Exception) {}
    }

    /**
     * Converts a code point to a String. A code point above 0xFFFF becomes a two-char surrogate
     * pair.
     */
    fun getEmojiByUnicode(unicode: Int): String {
        return String(Character.toChars(unicode))
    }







}
