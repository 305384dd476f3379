/*
 * Robolectric tests of the Login screen against the test server. They cover the empty fields on
 * start and a successful login that finishes Login and starts Mapa with the raw server answer plus
 * the typed name and password. They also check the messages for a wrong password and for an
 * unreachable server, and that the auto-login switch refills the fields on the next launch.
 */
package com.melrodex.kveridriverlite

import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class LoginTest : PruebaConServidor() {
    @Test
    fun login_abre_desde_el_manifiesto_con_sus_campos() {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        assertEquals("", login.findViewById<EditText>(R.id.id_usu).text.toString())
        assertEquals("", login.findViewById<EditText>(R.id.id_pass).text.toString())
        assertEquals(login.getString(R.string.entrar), login.findViewById<Button>(R.id.id_boton_go).text.toString())
    }

    @Test
    fun entrar_abre_mapa_con_los_datos_del_login() {
        val login = entra("ana", "clave1")
        esperaQue { login.isFinishing }
        val intent = siguiente(login)
        assertEquals(Mapa::class.java.name, intent.component!!.className)
        // Mapa receives the server's answer unparsed, as one comma-separated string; its last
        // fields pair each car id with its name.
        assertEquals("repuesta,120,1,1,ana@example.com,861001,Furgoneta,861002,Turismo", intent.getStringExtra("datos_login"))
        assertEquals("ana", intent.getStringExtra("nombre"))
        assertEquals("clave1", intent.getStringExtra("pass"))
    }

    @Test
    fun contrasena_mala_muestra_el_error() {
        val login = entra("ana", "mala")
        val resultado = login.findViewById<TextView>(R.id.id_texto_resultado)
        esperaQue { resultado.text.isNotEmpty() }
        assertEquals("Error: Compruebe su nombre de usuario y contraseña", resultado.text.toString())
        // A rejected login leaves Login running, unlike the success path.
        assertTrue(!login.isFinishing)
    }

    @Test
    fun sin_servidor_muestra_el_error_de_red() {
        // Stopping the server first makes the request fail at the network level, which Login
        // reports with a different message from a bad password.
        paraServidor()
        val login = entra("ana", "clave1")
        val resultado = login.findViewById<TextView>(R.id.id_texto_resultado)
        esperaQue { resultado.text.isNotEmpty() }
        assertEquals("Error: Compruebe el estado de la Red", resultado.text.toString())
    }

    @Test
    fun entrada_automatica_rellena_los_datos_la_siguiente_vez() {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<Switch>(R.id.id_auto_entrada).performClick()
        login.findViewById<EditText>(R.id.id_usu).setText("luis")
        login.findViewById<EditText>(R.id.id_pass).setText("clave2")
        login.findViewById<Button>(R.id.id_boton_go).performClick()
        esperaQue { login.isFinishing }

        // A fresh Login instance sees the switch on and the saved name and password, so the choice
        // outlives the first activity.
        val otra = Robolectric.buildActivity(Login::class.java).setup().get()
        assertTrue(otra.findViewById<Switch>(R.id.id_auto_entrada).isChecked)
        assertEquals("luis", otra.findViewById<EditText>(R.id.id_usu).text.toString())
        assertEquals("clave2", otra.findViewById<EditText>(R.id.id_pass).text.toString())
    }
}
