/*
 * Tests the Preferencias screen, opened from Mapa after tapping the first car's marker. Leaving
 * with changes asks for confirmation. Accepting saves per-car values in the "prefss" shared
 * preferences, sends the user data to the server, finishes with RESULT_OK, and updates
 * Mapa.datos_usuario once the server agrees. Without a server, a toast reports the failure and the
 * in-memory user data stays unchanged. Leaving without changes closes with no dialog, and
 * cancelling closes without sending. abrePreferencias must run first in every test, because it
 * sets mapa and pide.
 */
package com.melrodex.kveridriverlite

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class PreferenciasTest : PruebaConServidor() {
    /**
     * Both properties are lateinit and set only by abrePreferencias; reading them before that call
     * throws.
     */
    private lateinit var mapa: Mapa
    private lateinit var pide: Intent

    /** Mapa with the Furgoneta selected by a tap on its marker, then menu Preferencias. */
    private fun abrePreferencias(): Preferencias {
        mapa = abreMapa()
        // Selecting a car is required before the menu opens Preferencias for it; the double !!
        // fails the test if the car list or its marker is missing.
        val marcador = Mapa.datos_usuario.lista_coches!!.first().marcador!!
        pulsaCerca(marcador)
        shadowOf(mapa).clickMenuItem(R.id.id_menu_preferencias)
        // The request intent is kept so receiveResult can later deliver the screen's result back
        // to Mapa for that same request.
        pide = siguiente(mapa)
        return abre(pide) as Preferencias
    }

    /**
     * Presses a button of the newest dialog, then drains the main looper so work posted by the
     * click handler runs before the next assertion.
     */
    private fun pulsa(boton: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cambios_aceptados_se_envian_y_se_guardan() {
        val prefs = abrePreferencias()
        assertEquals("ana", prefs.findViewById<EditText>(R.id.id_nom_usuario).text.toString())
        // A "+", a space, a comma and a "#" stay in their fields
        prefs.findViewById<EditText>(R.id.id_correo).setText("ana+flota@nuevo.es")
        prefs.findViewById<EditText>(R.id.id_limite_velc).setText("90")
        // The space, comma and "#" must survive the trip; the server command below shows them sent
        // as %20, %2C and %23, so the comma cannot split the command's fields.
        prefs.findViewById<EditText>(R.id.id_pass_usuario).setText("nueva clave,#1")
        prefs.findViewById<Switch>(R.id.id_boton_activar_avisos).performClick()
        prefs.findViewById<RadioButton>(R.id.id_radio_diesel).performClick()
        prefs.findViewById<EditText>(R.id.id_texto_prefs_km).setText("5000")
        prefs.onBackPressed()
        pulsa(DialogInterface.BUTTON_POSITIVE)
        assertTrue(prefs.isFinishing)

        // Values are stored under keys made of a name plus the suffix 861001. The odb key holds a
        // value never typed in this form, so accepting also writes it.
        val local = prefs.getSharedPreferences("prefss", Context.MODE_PRIVATE)
        assertEquals("diesel", local.getString("tipocoche861001", ""))
        assertEquals("5000", local.getString("km861001", ""))
        assertEquals("152340", local.getString("odb861001", "")) // this car's odometer
        shadowOf(mapa).clickMenuItem(R.id.id_menu_mantenimiento)
        // The maintenance screen reads the km just saved.
        assertTrue(textos(abre(siguiente(mapa)).window.decorView).contains("5000 Km"))
        assertEquals(Activity.RESULT_OK, shadowOf(prefs).resultCode)
        // Mapa only updates noti after it receives the result; the toggled switch gives "0".
        shadowOf(mapa).receiveResult(pide, Activity.RESULT_OK, shadowOf(prefs).resultIntent)
        assertEquals("0", Mapa.datos_usuario.noti)

        // The answer's first fields follow the edits: 90 is the new limit, the fourth field goes
        // from 1 to 0 with the toggled switch (compare "120,1,1" in the cancel test), and the "+"
        // in the mail stays literal.
        esperaQue { pregunta("identificate,ana,nueva%20clave%2C%231").startsWith("repuesta,90,1,0,ana+flota@nuevo.es") }
        esperaQue { Mapa.datos_usuario.correo == "ana+flota@nuevo.es" && Mapa.datos_usuario.pass == "nueva clave,#1" }
        assertEquals("90", Mapa.datos_usuario.limite_velocidad)
        // Logging in again with the new password proves the server stored it, not just the local
        // copy.
        val login = entra("ana", "nueva clave,#1")
        esperaQue { login.isFinishing }
        assertTrue(siguiente(login).getStringExtra("datos_login")!!.startsWith("repuesta,90,1,0,ana+flota@nuevo.es,"))
    }

    @Test
    fun sin_servidor_los_cambios_no_se_dan_por_guardados() {
        val prefs = abrePreferencias()
        // The server is stopped before any edit, so the send fails after the dialog is accepted.
        paraServidor()
        prefs.findViewById<EditText>(R.id.id_correo).setText("ana@nuevo.es")
        prefs.findViewById<EditText>(R.id.id_limite_velc).setText("90")
        prefs.onBackPressed()
        pulsa(DialogInterface.BUTTON_POSITIVE)
        esperaQue { ShadowToast.getTextOfLatestToast() == "Error: No se han podido guardar los cambios en el servidor" }
        // The original values remain, so a failed send does not count as saved in memory.
        assertEquals("ana@example.com", Mapa.datos_usuario.correo)
        assertEquals("120", Mapa.datos_usuario.limite_velocidad)
    }

    @Test
    fun cambiar_solo_los_avisos_pregunta_y_lo_envia() {
        val prefs = abrePreferencias()
        prefs.findViewById<Switch>(R.id.id_boton_activar_avisos).performClick()
        prefs.onBackPressed()
        pulsa(DialogInterface.BUTTON_POSITIVE)
        assertTrue(prefs.isFinishing)
        // A switch change alone counts as a change: it triggers the dialog and sends, shown by the
        // fourth field becoming 0 with the limit still 120.
        esperaQue { pregunta("identificate,ana,clave1").startsWith("repuesta,120,1,0,") }
    }

    @Test
    fun km_vacios_dejan_los_guardados() {
        val prefs = abrePreferencias()
        // An empty km field is not written, so the stored "152" stays.
        prefs.findViewById<EditText>(R.id.id_texto_prefs_km).setText("")
        prefs.onBackPressed()
        pulsa(DialogInterface.BUTTON_POSITIVE)
        assertTrue(prefs.isFinishing)
        assertEquals("152", prefs.getSharedPreferences("prefss", Context.MODE_PRIVATE).getString("km861001", ""))
    }

    @Test
    fun salir_sin_cambios_cierra_sin_preguntar() {
        val prefs = abrePreferencias()
        prefs.onBackPressed()
        assertTrue(prefs.isFinishing)
        // No dialog was created at all, not just hidden.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun cancelar_cierra_sin_enviar() {
        val prefs = abrePreferencias()
        prefs.findViewById<EditText>(R.id.id_limite_velc).setText("50")
        // The toolbar home button takes the same confirm path as back.
        shadowOf(prefs).clickMenuItem(android.R.id.home)
        pulsa(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(prefs.isFinishing)
        // Waits for any background send to finish, then checks the server still has the original
        // 120 and 1.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(pregunta("identificate,ana,clave1").startsWith("repuesta,120,1,1,ana@example.com"))
    }
}
