package com.melrodex.kveridriverlite

import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArranqueTest {
    @Test
    fun login_abre_con_sus_campos() {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        assertNotNull(login.findViewById<EditText>(R.id.id_usu))
        assertNotNull(login.findViewById<EditText>(R.id.id_pass))
        assertNotNull(login.findViewById<Button>(R.id.id_boton_go))
    }
}
