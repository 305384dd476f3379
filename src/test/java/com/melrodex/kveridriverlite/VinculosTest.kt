/*
 * Loads each named view binding class by reflection and calls its static inflate with a real
 * inflater. It asserts that the root and every public field are non-null, so a binding field with
 * no matching view in its layout fails with the binding and field name.
 */
package com.melrodex.kveridriverlite

import android.view.LayoutInflater
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VinculosTest {
    @Test
    fun cada_binding_infla_su_layout_y_encuentra_todas_sus_vistas() {
        // The inflater comes from a running Login activity, so layouts inflate with that
        // activity's theme.
        val inflador = Robolectric.buildActivity(Login::class.java).setup().get().layoutInflater
        listOf("ActivityManteAvisos", "ActivityManteLog", "ActivityManteLogEdit", "ActivityMantenimiento",
            "ActivityMapaAvisos", "ActivityMapa", "ActivityMapaRutas", "ActivityPreferencias", "ActivityRutas",
            "ElementoBaselistas", "PadreElementoBaselistas").forEach { nombre ->
            val clase = Class.forName("com.melrodex.kveridriverlite.databinding.${nombre}Binding")
            val vinculo = clase.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflador)
            assertNotNull(nombre, clase.getMethod("getRoot").invoke(vinculo))
            // Class.fields returns only public fields.
            clase.fields.forEach { assertNotNull("$nombre.${it.name}", it.get(vinculo)) }
        }
    }
}
