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

class PreferenciasTest : PruebaConServidor() {
    private lateinit var mapa: Mapa
    private lateinit var pide: Intent

    /** Mapa with the Furgoneta selected by a tap on its marker, then menu Preferencias. */
    private fun abrePreferencias(): Preferencias {
        mapa = abreMapa()
        val marcador = Mapa.datos_usuario.lista_coches!!.first().marcador!!
        pulsaCerca(marcador)
        shadowOf(mapa).clickMenuItem(R.id.id_menu_preferencias)
        pide = siguiente(mapa)
        return abre(pide) as Preferencias
    }

    private fun pulsa(boton: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cambios_aceptados_se_envian_y_se_guardan() {
        val prefs = abrePreferencias()
        assertEquals("ana", prefs.findViewById<EditText>(R.id.id_nom_usuario).text.toString())
        prefs.findViewById<EditText>(R.id.id_correo).setText("ana@nuevo.es")
        prefs.findViewById<EditText>(R.id.id_limite_velc).setText("90")
        prefs.findViewById<EditText>(R.id.id_pass_usuario).setText("nueva")
        prefs.findViewById<Switch>(R.id.id_boton_activar_avisos).performClick()
        prefs.findViewById<RadioButton>(R.id.id_radio_diesel).performClick()
        prefs.findViewById<EditText>(R.id.id_texto_prefs_km).setText("5000")
        prefs.onBackPressed()
        pulsa(DialogInterface.BUTTON_POSITIVE)
        assertTrue(prefs.isFinishing)

        val local = prefs.getSharedPreferences("prefss", Context.MODE_PRIVATE)
        assertEquals("diesel", local.getString("tipocoche861001", ""))
        assertEquals("5000", local.getString("km861001", ""))
        assertEquals("152340", local.getString("odb861001", "")) // this car's odometer
        shadowOf(mapa).clickMenuItem(R.id.id_menu_mantenimiento)
        assertTrue(textos(abre(siguiente(mapa)).window.decorView).contains("5000 Km"))
        assertEquals(Activity.RESULT_OK, shadowOf(prefs).resultCode)
        shadowOf(mapa).receiveResult(pide, Activity.RESULT_OK, shadowOf(prefs).resultIntent)
        assertEquals("0", Mapa.datos_usuario.noti)

        esperaQue { pregunta("identificate,ana,nueva").startsWith("repuesta,90,1,0,ana@nuevo.es") }
        val login = entra("ana", "nueva")
        esperaQue { login.isFinishing }
        assertTrue(siguiente(login).getStringExtra("datos_login")!!.startsWith("repuesta,90,1,0,ana@nuevo.es,"))
    }

    @Test
    fun salir_sin_cambios_cierra_sin_preguntar() {
        val prefs = abrePreferencias()
        prefs.onBackPressed()
        assertTrue(prefs.isFinishing)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun cancelar_cierra_sin_enviar() {
        val prefs = abrePreferencias()
        prefs.findViewById<EditText>(R.id.id_limite_velc).setText("50")
        shadowOf(prefs).clickMenuItem(android.R.id.home)
        pulsa(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(prefs.isFinishing)
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(pregunta("identificate,ana,clave1").startsWith("repuesta,120,1,1,ana@example.com"))
    }
}
