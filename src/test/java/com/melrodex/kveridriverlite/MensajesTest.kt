/*
 * Tests the message flow from the map screen to the message list and back. Mapa loads three
 * messages into the shared Mapa.lista_mensajes and marks the menu with the plus-mail icon. Opening
 * that menu item switches the icon to plain mail and opens the list. Tapping a row shows its text
 * and marks it read on the server. A long press with confirmation removes a row, and the removal
 * persists, since a new ListaMensajes shows the same shorter list.
 */
package com.melrodex.kveridriverlite

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MensajesTest : PruebaConServidor() {
    /**
     * Reads items through the adapter over the full count, so the result does not depend on which
     * rows have been laid out as child views.
     */
    private fun titulos(lista: ListView) = (0 until lista.count).map { lista.getItemAtPosition(it) }

    /**
     * Compares pixels, because the menu icon and a freshly loaded drawable are different objects
     * even when they show the same image; a non-bitmap drawable would throw ClassCastException
     * here.
     */
    private fun mismoIcono(mapa: Mapa, id: Int) =
        (mapa.menu_mensajes.icon as BitmapDrawable).bitmap.sameAs((mapa.getDrawable(id) as BitmapDrawable).bitmap)

    @Test
    fun los_mensajes_se_leen_se_abren_y_se_ocultan() {
        val mapa = abreMapa()
        // Under Robolectric the first answer lands before the options menu exists: ask again, as at start
        mapa.recupera_mensajes()
        // Both conditions are needed: the count proves the messages arrived, and the plus icon
        // proves the menu was updated after it existed.
        esperaQue { Mapa.lista_mensajes.length() == 3 && mismoIcono(mapa, R.drawable.ic_action_mail_plus) }

        shadowOf(mapa).clickMenuItem(R.id.id_menu_mensajes)
        // Opening the menu item swaps the icon at once, before any server round trip.
        assertTrue(mismoIcono(mapa, R.drawable.ic_action_mail))
        val mensajes = abre(siguiente(mapa))
        val lista = mensajes.findViewById<ListView>(R.id.id_lista_mensajes)
        assertEquals(listOf("Revisión ITV", "Cambio de aceite", "Bienvenida"), titulos(lista))

        // Row 0 is the first title in the list, so its content is the ITV text checked next.
        lista.performItemClick(lista.getChildAt(0), 0, 0)
        val contenido = abre(siguiente(mensajes))
        assertEquals("La furgoneta tiene la ITV el día 15 de marzo",
            contenido.findViewById<TextView>(R.id.id_texto_mensaje).text.toString())
        // The server keeps titles percent-encoded, so the accented title appears in UTF-8 escapes.
        // The second check cuts the text after id 101 at the first closing brace, so the read flag
        // found must belong to that message and not to a later one.
        esperaQue { pregunta("dame_msm,ana").contains("\"id\":\"101\",\"titulo\":\"Revisi%C3%B3n%20ITV\"") &&
            pregunta("dame_msm,ana").substringAfter("\"id\":\"101\"").substringBefore("}").contains("\"leido\":true") }

        // Row 1 is the middle title, which the confirmation below deletes.
        lista.onItemLongClickListener.onItemLongClick(lista, lista.getChildAt(1), 1, 1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Advances the main looper's clock by three seconds so delayed work from the delete runs
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("Revisión ITV", "Bienvenida"), titulos(lista))
        // A fresh list screen gives the same two titles, so the deletion reached the shared state
        // and not only this list's adapter.
        val otra = abre(Intent(mapa, ListaMensajes::class.java))
        assertEquals(listOf("Revisión ITV", "Bienvenida"), titulos(otra.findViewById(R.id.id_lista_mensajes)))
    }
}
