/*
 * Tests the user's points of interest held in Mapa.datos_usuario.puntos_interes. Two points load
 * at start and their markers are drawn. In edit mode a long press on the map asks for a name, adds
 * the point with its area, and sends it to the server; tapping its marker then removes it
 * everywhere. Outside edit mode a tap only shows the area. A long press with ten points already
 * present shows a limit dialog instead.
 */
package com.melrodex.kveridriverlite

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ListView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mapsforge.core.model.Point
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class PuntosTest : PruebaConServidor() {
    /**
     * Returns whichever dialog the long press opened: the name prompt or the limit notice.
     */
    private fun pulsacionLarga(mapa: Mapa): AlertDialog {
        // mapsforge knows the map's pixels once a frame has been drawn, as the screen would
        val lienzo = Canvas(Bitmap.createBitmap(mapa.mapView.width, mapa.mapView.height, Bitmap.Config.ARGB_8888))
        // Draws into the offscreen canvas until the frame buffer has a map position, since before
        // that a touch cannot be turned into map coordinates.
        esperaQue { mapa.mapView.draw(lienzo); mapa.mapView.model.frameBufferModel.mapPosition != null }
        val t = SystemClock.uptimeMillis()
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the press is held.
        mapa.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160f, 170f, 0))
        // One second is long enough for the held press to count as a long press and for its dialog
        // to be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun nombres() = Mapa.datos_usuario.puntos_interes!!.map { it.nombre }

    @Test
    fun los_puntos_se_cargan_se_crean_y_se_borran_en_modo_edicion() {
        val mapa = abreMapa()
        esperaQue { nombres() == listOf("Almacen", "Puerto") }
        assertTrue(mapa.mapView.layerManager.layers.contains(Mapa.datos_usuario.puntos_interes!![0].marcador))

        mapa.onOptionsItemSelected(mapa.menu_edicion_p)
        val dialogo = pulsacionLarga(mapa)
        (shadowOf(dialogo).view as EditText).setText("Taller Norte")
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val nuevo = Mapa.datos_usuario.puntos_interes!!.last()
        // The typed name has its space removed before it is stored.
        assertEquals("TallerNorte", nuevo.nombre)
        assertTrue(mapa.mapView.layerManager.layers.contains(nuevo.area))
        esperaQue { pregunta("dame_puntos_paso,1").contains("\"TallerNorte\"") }

        // The same onTap that shows the area outside edit mode (next test) deletes the point here.
        // It returns true, and the point leaves the list, the map layers and, shortly after, the
        // server.
        assertTrue(nuevo.marcador!!.onTap(nuevo.marcador!!.latLong, Point(50.0, 50.0), Point(60.0, 40.0)))
        assertFalse(nombres().contains("TallerNorte"))
        assertFalse(mapa.mapView.layerManager.layers.contains(nuevo.marcador))
        esperaQue { !pregunta("dame_puntos_paso,1").contains("TallerNorte") }
    }

    @Test
    fun fuera_de_edicion_pulsar_un_punto_muestra_su_area() {
        val mapa = abreMapa()
        esperaQue { nombres().size == 2 }
        val almacen = Mapa.datos_usuario.puntos_interes!![0]
        assertTrue(almacen.marcador!!.onTap(almacen.marcador!!.latLong, Point(50.0, 50.0), Point(60.0, 40.0)))
        assertTrue(mapa.mapView.layerManager.layers.contains(almacen.area))
        assertEquals(2, nombres().size)
    }

    @Test
    fun no_se_crean_mas_de_diez_puntos() {
        val mapa = abreMapa()
        esperaQue { nombres().size == 2 }
        // Two loaded points plus eight added make ten, the count at which the next long press
        // shows the limit title.
        repeat(8) { Mapa.datos_usuario.puntos_interes!!.add(Mapa.punto_interes(nombre = "p$it")) }
        mapa.onOptionsItemSelected(mapa.menu_edicion_p)
        val dialogo = pulsacionLarga(mapa)
        assertEquals("Limite numero de Pasos", shadowOf(dialogo).title)
    }

    @Test
    fun el_menu_puntos_lista_los_puntos_del_usuario() {
        val mapa = abreMapa()
        esperaQue { nombres().size == 2 }
        shadowOf(mapa).clickMenuItem(R.id.id_menu_puntos)
        val lista = abre(siguiente(mapa)).findViewById<ListView>(R.id.id_lista_pasos)
        // The list keeps the order in which the points were loaded.
        assertEquals(listOf("Almacen", "Puerto"), (0 until lista.count).map { lista.getItemAtPosition(it) })
    }
}
