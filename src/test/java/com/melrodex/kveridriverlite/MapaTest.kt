/*
 * Robolectric tests of the Mapa screen after a real login. They cover car markers, trails and name
 * labels drawn as mapsforge layers, and the 5-second polling driven by mHandler and
 * mStatusChecker. They also cover tapping beside a car to select it and fill the telemetry panel,
 * the summary of up to three chosen readings, the sliding panel that saves choices and a renamed
 * car, and the menu for online maps, night mode and exit. The main looper is paused, so polls run
 * only when a test advances it.
 */
package com.melrodex.kveridriverlite

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mapsforge.core.graphics.Filter
import org.mapsforge.core.model.Point
import org.mapsforge.map.android.graphics.AndroidGraphicFactory
import org.mapsforge.map.layer.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class MapaTest : PruebaConServidor() {
    private fun coche(id: String) = Mapa.datos_usuario.lista_coches!!.first { it.id_coche == id }

    private fun refresca(hecho: () -> Boolean) {
        // Advances the paused main looper by five seconds to fire the next poll, then waits for
        // its answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        esperaQue(hecho)
    }

    @Test
    fun los_coches_se_dibujan_y_se_consultan_cada_5_segundos() {
        val mapa = abreMapa()
        val capas = mapa.mapView.layerManager.layers
        val furgoneta = coche("861001")
        assertTrue(capas.contains(furgoneta.marcador))
        assertTrue(capas.contains(furgoneta.estela_dibujo))
        assertTrue(capas.count { it.javaClass == Marker::class.java } >= 2)  // los globos con el nombre
        // Icono por estado del motor: la furgoneta va en marcha, el turismo parado
        val icono = { c: Mapa.Coche -> AndroidGraphicFactory.getBitmap(c.marcador!!.bitmap).getPixel(24, 24) }
        val color = { id: Int -> AndroidGraphicFactory.getBitmap(AndroidGraphicFactory.convertToBitmap(mapa.getDrawable(id))).getPixel(24, 24) }
        assertEquals(color(R.drawable.icono_run), icono(furgoneta))
        assertEquals(color(R.drawable.icono_sleep), icono(coche("861002")))
        // El cuentakilómetros pasa a los km del coche y se guarda
        assertEquals(152, furgoneta.kms.usuario)
        assertEquals("152", mapa.getSharedPreferences("prefss", Context.MODE_PRIVATE).getString("km861001", ""))

        val anterior = furgoneta.marcador
        // Each poll creates a new marker object, so a change of identity signals a completed
        // refresh; the trail then holds two points.
        refresca { furgoneta.marcador !== anterior }
        assertEquals(2, furgoneta.estela_coordenadas!!.size)
    }

    @Test
    fun los_km_suman_lo_recorrido_aunque_no_llegue_a_un_km_entre_consultas() {
        // Last session: 10 km at odometer 151500; now it reads 152340, past the 152nd km mark
        RuntimeEnvironment.getApplication().getSharedPreferences("prefss", Context.MODE_PRIVATE).edit()
            .putString("km861001", "10").putString("odb861001", "151500").commit()
        abreMapa()
        // Divided by 1000, 151500 and 152340 fall in km 151 and km 152, so one km is added to the
        // stored 10, giving 11.
        assertEquals(11, coche("861001").kms.usuario)
    }

    @Test
    fun cerrar_el_mapa_para_el_refresco() {
        val login = entra()
        esperaQue { login.isFinishing }
        val controlador = Robolectric.buildActivity(Mapa::class.java, siguiente(login)).setup()
        val mapa = controlador.get()
        // setup schedules the poll on mHandler; destroy must remove it, or polling would go on
        // after the screen closes.
        assertTrue(mapa.mHandler.hasCallbacks(mapa.mStatusChecker))
        controlador.destroy()
        assertFalse(mapa.mHandler.hasCallbacks(mapa.mStatusChecker))
    }

    @Test
    fun el_refresco_sigue_tras_una_consulta_fallida() {
        val mapa = abreMapa()
        paraServidor()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The failed request's error comes back on another thread; the short sleep and idle let it
        // reach the main looper before the test checks that the poll was rescheduled.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(mapa.mHandler.hasCallbacks(mapa.mStatusChecker))
    }

    @Test
    fun pulsar_junto_a_un_coche_lo_selecciona_y_el_panel_muestra_su_telemetria() {
        val mapa = abreMapa()
        val furgoneta = coche("861001")
        // A tap 200 px from the marker's screen point is not accepted and does not select the car.
        assertFalse(furgoneta.marcador!!.onTap(furgoneta.marcador!!.latLong, Point(100.0, 100.0), Point(300.0, 100.0)))
        assertEquals(0, furgoneta.seleccionado.toInt())

        // A tap 10 px right and 5 px down is accepted; selecting one car leaves the other
        // unselected.
        assertTrue(pulsaCerca(furgoneta.marcador!!))
        assertEquals(1, furgoneta.seleccionado.toInt())
        assertEquals(0, coche("861002").seleccionado.toInt())
        val texto = { id: Int -> mapa.findViewById<TextView>(id).text.toString() }
        assertEquals("Altitud: 34 m", texto(R.id.id_altitud))
        assertEquals("Calidad GPS: Buena", texto(R.id.id_gps))
        assertEquals("Velocidad: 27 Km/h", texto(R.id.id_velocidad))
        assertEquals("Temperatura ambiente: 19 ºC", texto(R.id.id_temp_ambi))
        assertEquals("Calidad GSM: Buena", texto(R.id.id_gsm))
        assertEquals("Temperatura motor (88 ºC)", texto(R.id.id_temp))
        assertEquals("Voltaje bateria: 13.8 V", texto(R.id.id_voltaje_bateria))
        assertEquals("Voltaje interno: 12.6 V", texto(R.id.id_voltaje_interno))
        assertEquals("RPM: 2100 rpm", texto(R.id.id_rpm))
        // El coche seleccionado cambia de icono (cuadrado en lugar de círculo)
        esperaQue { AndroidGraphicFactory.getBitmap(furgoneta.marcador!!.bitmap).getPixel(8, 8) != 0 }
    }

    @Test
    fun tres_parametros_como_maximo_forman_el_resumen_y_cerrar_el_panel_los_guarda_con_el_nombre() {
        val mapa = abreMapa()
        val furgoneta = coche("861001")
        pulsaCerca(furgoneta.marcador!!)
        val marca = { id: Int -> mapa.findViewById<CheckBox>(id).apply { performClick() } }
        marca(R.id.id_altitud); marca(R.id.id_velocidad); marca(R.id.id_gps)
        // A fourth checkbox is refused and stays unchecked once three are marked.
        assertFalse(marca(R.id.id_rpm).isChecked)
        // The summary is rebuilt on the next poll, so the test advances five seconds before
        // reading it.
        refresca { mapa.findViewById<TextView>(R.id.id_texto_3_valores).text.contains("Alt.") }
        // Readings appear in a fixed order (altitude, GPS, speed), not in the order they were
        // checked.
        assertEquals(" Alt.: 34 m GPS: Buena Vel: 27 Km/h", mapa.findViewById<TextView>(R.id.id_texto_3_valores).text.toString())
        assertTrue(mapa.findViewById<TextView>(R.id.id_texto_3_valores3).text.endsWith(" 12:34:16  del  2024/3/7"))

        // Expanding the panel fills the name field with the car's current name.
        mueve(mapa.slider, SlidingUpPanelLayout.PanelState.EXPANDED)
        assertEquals("Furgoneta", mapa.findViewById<EditText>(R.id.id_text_nombre_coche).text.toString())
        mapa.findViewById<EditText>(R.id.id_text_nombre_coche).setText("Reparto & Co")
        mueve(mapa.slider, SlidingUpPanelLayout.PanelState.COLLAPSED)
        val prefs = mapa.getSharedPreferences("pref_parametros", Context.MODE_PRIVATE)
        // Collapsing the panel saves each parameter as "1" or "0" under its key.
        assertEquals(listOf("1", "1", "1", "0"), listOf("alt", "velocidad_GPS", "sate", "rpm").map { prefs.getString(it, "") })
        // The rename reaches the server, as seen in the car list that its login answer now
        // returns.
        esperaQue { pregunta("identificate,ana,clave1").contains("861001,Reparto & Co,") }
    }

    @Test
    fun opciones_del_mapa_en_linea_modo_noche_y_salir() {
        val mapa = abreMapa()
        val enLinea = RoboMenuItem(R.id.id_menu_mapas)
        mapa.onOptionsItemSelected(enLinea)
        assertTrue(enLinea.isChecked)
        assertEquals(1, Mapa.MAPA_ONLINE)
        assertTrue(mapa.mapView.layerManager.layers.contains(mapa.downloadLayer))
        // Sin el fichero del mapa local se vuelve a los mapas en línea
        mapa.onOptionsItemSelected(enLinea)
        assertEquals(1, Mapa.MAPA_ONLINE)

        val noche = RoboMenuItem(R.id.id_menu_modo_noc)
        mapa.onOptionsItemSelected(noche)
        // Night mode inverts the map's display filter; a second selection restores NONE.
        assertEquals(Filter.INVERT, mapa.mapView.model.displayModel.filter)
        mapa.onOptionsItemSelected(noche)
        assertEquals(Filter.NONE, mapa.mapView.model.displayModel.filter)

        shadowOf(mapa).clickMenuItem(R.id.id_salir)
        assertTrue(mapa.isFinishing)
    }

    private fun mueve(slider: SlidingUpPanelLayout, estado: SlidingUpPanelLayout.PanelState) {
        slider.panelState = estado
        // Uses the looper's clock, which idleFor advances, so the 5-second limit is in emulated
        // time.
        val fin = SystemClock.uptimeMillis() + 5000
        while (slider.panelState != estado && SystemClock.uptimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // computeScroll steps the panel's scroll animation, which would not otherwise advance
            // in the test.
            slider.computeScroll()
        }
        assertEquals(estado, slider.panelState)
    }
}
