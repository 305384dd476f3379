/*
 * Shows a single warning location on its own map screen: onCreate parses the "coor" extra into
 * latitude and longitude, chooses a map source, centres the view on that point and adds a marker
 * built by crear_marcador_aviso. The map is drawn from a local map file when it exists and
 * Mapa.MAPA_ONLINE is 0, otherwise from downloaded OpenStreetMap tiles. The back key and the up
 * arrow both close the activity.
 */
package com.melrodex.kveridriverlite

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import java.io.File

import org.mapsforge.core.graphics.Bitmap
import org.mapsforge.core.model.LatLong
import org.mapsforge.map.android.graphics.AndroidGraphicFactory
import org.mapsforge.map.android.util.AndroidUtil
import org.mapsforge.map.android.view.MapView
import org.mapsforge.map.datastore.MapDataStore
import org.mapsforge.map.layer.download.TileDownloadLayer
import org.mapsforge.map.layer.download.tilesource.OpenStreetMapMapnik
import org.mapsforge.map.layer.overlay.Marker
import org.mapsforge.map.layer.renderer.TileRendererLayer
import org.mapsforge.map.reader.MapFile
import org.mapsforge.map.rendertheme.InternalRenderTheme

// Muestra en el mapa el punto de un aviso

// Splits on "-" but leaves a minus sign (a "-" after a space or a "-" and before a digit) on its
// number: "404110000--36990000" gives "404110000" and "-36990000".
val separa_guiones = Regex("(?<![ -])-|-(?!\\d)")

class MapaAvisos : AppCompatActivity() {
    // Tile source for the online branch; its user agent is set from Mapa.AGENTE before the
    // download layer is built.
    var tileSource = OpenStreetMapMapnik.INSTANCE
    var downloadLayer: TileDownloadLayer? = null
    val MAP_FILE = Mapa.MAP_FILE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mapa_avisos)

        setTitle(getText(R.string.avisosm));

        this.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)

        Log.d("TTT",intent.getStringExtra("coor").toString())

        // Extra "coor" holds two integers joined by "-", degrees times 10^7, each with its sign;
        // e.g. "403000000--37000000" gives 40.3, -3.7. A missing extra or a missing part throws.
        var latitud = intent.getStringExtra("coor")!!.split(separa_guiones)[0].toDouble()
        // Scales the integer back to degrees: 404110000 / 10^7 = 40.411.
        latitud = latitud / 10000000

        var longitud = intent.getStringExtra("coor")!!.split(separa_guiones)[1].toDouble()
        longitud = longitud / 10000000

        findViewById<MapView>(R.id.id_mapa_avisos).setClickable(true);

        // Activa la barra de escala
        findViewById<MapView>(R.id.id_mapa_avisos).getMapScaleBar().setVisible(true);

        // Desactiva el zoom con botones
        findViewById<MapView>(R.id.id_mapa_avisos).setBuiltInZoomControls(false);

        // These limits hold for the offline map; the online branch replaces them with the tile
        // source's own range.
        findViewById<MapView>(R.id.id_mapa_avisos).setZoomLevelMin(5)
        findViewById<MapView>(R.id.id_mapa_avisos).setZoomLevelMax(20)
        // The cache is named "mapcache2" and sized from the view's tile size, a screen ratio of 1
        // and the frame buffer's overdraw factor.
        val tileCache = AndroidUtil.createTileCache(this, "mapcache2", findViewById<MapView>(R.id.id_mapa_avisos).getModel().displayModel.getTileSize(), 1f, findViewById<MapView>(R.id.id_mapa_avisos).getModel().frameBufferModel.getOverdrawFactor())
        var mapDataStore: MapDataStore

        var file = File(obbDir.toString() + File.separator + MAP_FILE);
        // Both conditions are needed for offline drawing: a missing file or a nonzero
        // Mapa.MAPA_ONLINE falls through to tile download.
        if (file.exists() && (Mapa.MAPA_ONLINE == 0)) {
            mapDataStore = MapFile(file)
            var tileRendererLayer = TileRendererLayer(tileCache, mapDataStore, findViewById<MapView>(R.id.id_mapa_avisos).getModel().mapViewPosition, AndroidGraphicFactory.INSTANCE)

            // The renderer needs a theme to turn map data into tiles; the library's default one is
            // used.
            tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT)
            findViewById<MapView>(R.id.id_mapa_avisos).getLayerManager().getLayers().add(tileRendererLayer);
        } else {
            tileSource.setUserAgent(Mapa.AGENTE)
            downloadLayer = TileDownloadLayer(tileCache,
                findViewById<MapView>(R.id.id_mapa_avisos).getModel().mapViewPosition,
                tileSource,
                AndroidGraphicFactory.INSTANCE)

            findViewById<MapView>(R.id.id_mapa_avisos).getLayerManager().getLayers().add(downloadLayer)
            findViewById<MapView>(R.id.id_mapa_avisos).setZoomLevelMin(OpenStreetMapMapnik.INSTANCE.getZoomLevelMin());
            findViewById<MapView>(R.id.id_mapa_avisos).setZoomLevelMax(OpenStreetMapMapnik.INSTANCE.getZoomLevelMax());
            findViewById<MapView>(R.id.id_mapa_avisos).getModel().displayModel.setFixedTileSize(700)
            downloadLayer!!.start();
        }

        findViewById<MapView>(R.id.id_mapa_avisos).setCenter(LatLong(latitud,longitud));
        findViewById<MapView>(R.id.id_mapa_avisos).setZoomLevel(15); // Zoom cercano

        val marcadorAviso = crear_marcador_aviso(this,R.drawable.icono_a,LatLong(latitud,longitud))
        findViewById<MapView>(R.id.id_mapa_avisos).getLayerManager().getLayers().add(marcadorAviso);
    }

    fun crear_marcador_aviso(
        c: Context,
        resourceIdentifier: Int,
        geoPoint_coche: LatLong?
    ): Marker {
        // The drawable is converted to a mapsforge bitmap and given an extra reference so it stays
        // alive while the marker uses it.
        val bitmap: Bitmap? = AndroidGraphicFactory.convertToBitmap(c.getDrawable(resourceIdentifier))
        bitmap?.incrementRefCount()

        // Integer offsets shift the icon from its centred spot; a 52 by 52 icon gives hOffset -2
        // and vOffset -26, lifting it half its height so its lower edge rests on the point.
        var hOffset = -bitmap!!.width / 26
        var vOffset = -bitmap.height / 2

        return MapaAvisosMarker(geoPoint_coche, bitmap, hOffset, vOffset)
    }

    override fun onBackPressed() {
        finish()
    }

    // Stops the download threads and closes the map file, the tile cache and the map view
    override fun onDestroy() {
        findViewById<MapView>(R.id.id_mapa_avisos).destroyAll()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId

        // The home id is the up arrow enabled in onCreate; any other item goes to the superclass.
        if (id == android.R.id.home) {

            finish()
            return true;
        }

        return super.onOptionsItemSelected(item)
    }
}
