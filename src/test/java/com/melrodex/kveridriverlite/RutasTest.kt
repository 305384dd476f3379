/*
 * Tests the route screens. Mapa with a car selected opens Rutas. A date, an hour range and
 * Calcular fetch that car's route and start MapaRutas, which draws the track with marks and shows
 * its length in the title. Rutas.res holds the last route text shared by these screens: it is
 * saved or shared as a file, filled from saved files or a picked document, and read back by
 * MapaRutas. The tests also cover rejected hour ranges, empty routes, the car bar and a missing
 * car selection.
 */
package com.melrodex.kveridriverlite

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.CalendarView
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mapsforge.map.android.view.MapView
import org.mapsforge.map.layer.overlay.Marker
import org.mapsforge.map.layer.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

class RutasTest : PruebaConServidor() {
    /** Mapa with car [coche] selected by a tap on its marker, then menu Rutas -> Rutas. */
    private fun abreRutas(coche: Int = 0): Rutas {
        val mapa = abreMapa()
        val marcador = Mapa.datos_usuario.lista_coches!!.elementAt(coche).marcador!!
        pulsaCerca(marcador)
        shadowOf(mapa).clickMenuItem(R.id.id_menu_rutas)
        return abre(siguiente(mapa)) as Rutas
    }

    /** Picks 7/3/2024 in the calendar (its listener, as a tap would) and the hours, then Calcular. */
    private fun pideRuta(rutas: Rutas, desde: Int, hasta: Int) {
        val calendario = rutas.findViewById<CalendarView>(R.id.id_calendario)
        // Reaches the private delegate and its listener by reflection; if a platform renames
        // either field, getDeclaredField throws and every test using this helper fails.
        val delegado = CalendarView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(calendario)
        val campo = delegado.javaClass.getDeclaredField("mOnDateChangeListener").apply { isAccessible = true }
        (campo.get(delegado) as CalendarView.OnDateChangeListener).onSelectedDayChange(calendario, 2024, 2, 7)
        rutas.findViewById<SeekBar>(R.id.id_barra_hora_in).progress = desde
        rutas.findViewById<SeekBar>(R.id.id_barra_hora_out).progress = hasta
        // Pressing Calcular starts the route request with the date and hours set above.
        rutas.findViewById<Button>(R.id.id_boton_calculo_rutas).performClick()
    }

    private fun abreMapaRutas(): ActivityController<MapaRutas> {
        val rutas = abreRutas()
        pideRuta(rutas, 8, 12)
        var intent: Intent? = null
        // The route arrives asynchronously, so this polls until Rutas has started its next
        // activity, keeping the intent.
        esperaQue { intent = shadowOf(rutas).nextStartedActivity; intent != null }
        // setup() runs the full lifecycle. The controller is returned so a test can later close
        // the activity.
        return Robolectric.buildActivity(MapaRutas::class.java, intent!!).setup()
    }

    private fun escribeEnDialogo(nombre: String) {
        // Fills the first EditText of the newest dialog and accepts it.
        val dialogo = ultimoDialogo() as AlertDialog
        vistas(dialogo.window!!.decorView, EditText::class.java)[0].setText(nombre)
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun ruta_del_dia_dibuja_el_trayecto_con_marcas_y_longitud_y_al_cerrar_para_las_descargas() {
        val controlador = abreMapaRutas()
        val mapaRutas = controlador.get()
        val capas = mapaRutas.findViewById<MapView>(R.id.id_mapa_rutas).layerManager.layers
        // single() also fails if no polyline or more than one is drawn.
        val trazo = capas.filterIsInstance<Polyline>().single()
        assertEquals(30, trazo.latLongs.size)
        assertEquals(39.5728, trazo.latLongs[0].latitude, 1e-6)
        assertEquals(1, capas.filterIsInstance<Marker>().size) // 30 points: one mark, at the 21st
        // The title appends the route length in km to the route title string.
        assertEquals(mapaRutas.getString(R.string.titulo_ruta) + " - (8 Km)", mapaRutas.title.toString())
        cierraYCompruebaDescargas(controlador, mapaRutas.downloadLayer!!)
    }

    @Test
    fun hora_de_inicio_posterior_a_la_de_fin_se_rechaza() {
        val rutas = abreRutas()
        // A start hour of 12 after an end of 8 shows the aviso_ruta_max warning and never starts
        // MapaRutas.
        pideRuta(rutas, 12, 8)
        assertTrue(textos(ultimoDialogo().window!!.decorView).contains(rutas.getString(R.string.aviso_ruta_max)))
        assertNull(shadowOf(rutas).nextStartedActivity)
    }

    @Test
    fun ruta_vacia_se_avisa_sin_abrir_el_mapa() {
        val rutas = abreRutas(1) // Turismo: no route that day
        pideRuta(rutas, 8, 12)
        esperaQue { textos(rutas.window.decorView).contains(rutas.getString(R.string.aviso_ruta)) }
        assertNull(shadowOf(rutas).nextStartedActivity)
    }

    @Test
    fun la_barra_empieza_en_el_coche_del_mapa_y_la_ruta_es_la_del_coche_de_la_barra() {
        val rutas = abreRutas(1)
        val barra = rutas.findViewById<SeekBar>(R.id.id_barra_coche)
        // The bar starts on the car chosen on the map; moving it updates the label at once, and
        // the route then requested is for that car.
        assertEquals(1, barra.progress)
        barra.progress = 0
        assertEquals("Furgoneta", rutas.findViewById<TextView>(R.id.id_coche_seleccionado).text.toString())
        pideRuta(rutas, 8, 12)
        esperaQue { shadowOf(rutas).peekNextStartedActivity() != null }
        assertEquals(MapaRutas::class.java.name, siguiente(rutas).component!!.className)
    }

    @Test
    fun sin_coche_seleccionado_mapa_no_abre_rutas() {
        val mapa = abreMapa()
        shadowOf(mapa).clickMenuItem(R.id.id_menu_rutas)
        // Without a tapped car marker, the menu shows this message and starts nothing.
        assertEquals("Seleccione un coche para ver sus rutas", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertNull(shadowOf(mapa).nextStartedActivity)
    }

    @Test
    fun guardar_y_compartir_la_ruta() {
        val mapaRutas = abreMapaRutas().get()
        val carpeta = carpetaExterna(mapaRutas)
        shadowOf(mapaRutas).clickMenuItem(R.id.id_menu_save_ruta)
        escribeEnDialogo("viaje")
        // Saving writes Rutas.res unchanged to a file with exactly the typed name; sharing adds
        // ".txt".
        assertEquals(Rutas.res, File(carpeta, "viaje").readText())
        // Times are kept without zero padding.
        assertTrue(Rutas.res.contains("\"hora\":\"8:5:3\""))

        shadowOf(mapaRutas).clickMenuItem(R.id.id_menu_share)
        escribeEnDialogo("compartida")
        assertEquals(Rutas.res, File(carpeta, "compartida.txt").readText())
        val selector = siguiente(mapaRutas)
        assertEquals(Intent.ACTION_CHOOSER, selector.action)
        val envio = selector.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envio.action)
        val uri = envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared file goes out as a content URI under the app's FileProvider authority, not as
        // a file URI.
        assertEquals("content", uri.scheme)
        assertEquals("com.melrodex.kveridriverlite.fileprovider", uri.authority)
        assertTrue(uri.path!!.endsWith("/compartida.txt"))
    }

    @Test
    fun rutas_guardadas_se_abren_y_se_borran() {
        val rutas = abreRutas()
        // A route file is "ruta," followed by JSON with a datos array.
        val ruta = "ruta,{\"datos\":[{\"lat\":395728000,\"lon\":26500000,\"velocidad_GPS\":32,\"hora\":\"8:5:3\"}]}"
        File(carpetaExterna(rutas), "lunes").writeText(ruta)
        File(carpetaExterna(rutas), "martes").writeText("otra")
        shadowOf(rutas).clickMenuItem(R.id.id_menu_carga_rutas)
        val lista = abre(siguiente(rutas))
        val vista = lista.findViewById<ListView>(R.id.id_lista_rutas_guardadas)
        // Lays out the rows so getChildAt can return the view of the clicked position.
        shadowOf(vista).populateItems()
        // Rows are found by name, since listing order is not assumed.
        val pos = (0 until vista.count).first { vista.getItemAtPosition(it) == "lunes" }
        vista.performItemClick(vista.getChildAt(pos), pos, pos.toLong())
        assertEquals(MapaRutas::class.java.name, siguiente(lista).component!!.className)
        // Opening a saved file loads its text into Rutas.res before the map starts.
        assertEquals(ruta, Rutas.res)
        // A file that is not a route opens the map with a notice
        val otra = (0 until vista.count).first { vista.getItemAtPosition(it) == "martes" }
        vista.performItemClick(vista.getChildAt(otra), otra, otra.toLong())
        val mapaRutas = abre(siguiente(lista))
        assertTrue(textos(mapaRutas.window.decorView).contains(mapaRutas.getString(R.string.aviso_no_cargar_ruta)))

        // A long press on one file plus confirmation deletes only that file.
        vista.onItemLongClickListener.onItemLongClick(vista, vista.getChildAt(pos), pos, pos.toLong())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        esperaQue { !File(carpetaExterna(rutas), "lunes").exists() }
        assertTrue(File(carpetaExterna(rutas), "martes").exists())
    }

    @Test
    fun ruta_de_la_nube_se_abre_en_el_mapa() {
        val rutas = abreRutas()
        shadowOf(rutas).clickMenuItem(R.id.id__menu_cargar_ruta_nube)
        val pide = siguiente(rutas)
        assertEquals(Intent.ACTION_GET_CONTENT, pide.action)
        assertEquals("text/plain", pide.type)
        val fichero = File(carpetaExterna(rutas), "nube.txt").apply { writeText("ruta,{\"datos\":[]}") }
        // The picked file's text becomes Rutas.res; even an empty datos array opens the map.
        shadowOf(rutas).receiveResult(pide, Activity.RESULT_OK, Intent().setData(Uri.fromFile(fichero)))
        assertEquals(MapaRutas::class.java.name, siguiente(rutas).component!!.className)
        assertEquals("ruta,{\"datos\":[]}", Rutas.res)
    }
}
