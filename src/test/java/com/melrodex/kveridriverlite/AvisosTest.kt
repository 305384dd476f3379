/*
 * Robolectric tests of the alarms list (ListaAvisos) reached from Mapa's menu. Each test logs in
 * against the test server and waits for the grouped incidents to load. It then checks the group
 * counts, opening an incident's place on MapaAvisos, and deleting every incident, including the
 * error paths where the groups stay as they were or fall to zero.
 */
package com.melrodex.kveridriverlite

import android.content.Context
import android.content.DialogInterface
import android.widget.ExpandableListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mapsforge.core.model.LatLong
import org.mapsforge.map.android.view.MapView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AvisosTest : PruebaConServidor() {
    /**
     * The seven group labels with a zero count, which the list shows after a successful delete or
     * when fetching incidents fails.
     */
    private val vacios = listOf("Desconexion ODB (0)", "Limite Velocidad (0)", "Interferencias Red (0)",
        "Conduccion Agresiva (0)", "Badenes/Resaltos (0)", "Testigos Cuadro (0)", "Regimen Motor (0)")

    /** Opens Alarmas from Mapa and waits for the groups. */
    private fun abreAvisos(mapa: Mapa): ListaAvisos {
        shadowOf(mapa).clickMenuItem(R.id.id_menu_alarmas)
        val avisos = abre(siguiente(mapa)) as ListaAvisos
        // The adapter is set only after the incident answer arrives off the main thread, so the
        // test polls until it exists.
        esperaQue { lista(avisos).expandableListAdapter != null }
        return avisos
    }

    private fun lista(a: ListaAvisos) = a.findViewById<ExpandableListView>(R.id.id_lista_avisos)
    /**
     * Reads each group's label through the adapter, so comparing lists checks both order and
     * counts.
     */
    private fun grupos(a: ListaAvisos) = lista(a).expandableListAdapter.let { ad -> (0 until ad.groupCount).map { ad.getGroup(it) } }

    private fun borra(a: ListaAvisos) {
        a.findViewById<TextView>(R.id.id_boton_borrar_avisos).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun incidencias_agrupadas_abren_su_lugar_y_se_borran() {
        val mapa = abreMapa()
        mapa.getSharedPreferences("prefss", Context.MODE_PRIVATE).edit().putString("tipocoche861002", "gas").commit()
        val avisos = abreAvisos(mapa)
        assertEquals(listOf("Desconexion ODB (1)", "Limite Velocidad (1)", "Interferencias Red (1)",
            "Conduccion Agresiva (3)", "Badenes/Resaltos (1)", "Testigos Cuadro (1)", "Regimen Motor (1)"), grupos(avisos))
        // The 9 equals the sum of the seven group counts above, 1+1+1+3+1+1+1.
        assertEquals("Listado de avisos (1000 / 9)", avisos.findViewById<TextView>(R.id.textView8).text.toString())

        // getChildView builds the first incident row of the first group directly, without
        // expanding the group on screen.
        val fila = lista(avisos).expandableListAdapter.getChildView(0, 0, true, null, lista(avisos))
        assertEquals("7/3/2024-08:12:05 - Furgoneta", textos(fila)[0])
        vistas(fila, TextView::class.java)[0].performClick()
        val lugar = abre(siguiente(avisos)) as MapaAvisos
        val mapView = lugar.findViewById<MapView>(R.id.id_mapa_avisos)
        val marcador = mapView.layerManager.layers.filterIsInstance<MapaAvisosMarker>().single()
        assertEquals(LatLong(39.5728, 2.651), marcador.latLong)
        assertEquals(LatLong(39.5728, 2.651), mapView.model.mapViewPosition.center)

        borra(avisos)
        esperaQue { grupos(avisos) == vacios }
        assertTrue(textos(avisos.window.decorView).contains(avisos.getString(R.string.aviso_si_se_pudo)))
        // Asks the server for both cars' incidents, which confirms the delete reached it and not
        // only the screen.
        assertEquals("lista_incidencias,{\"lista\":[]}", pregunta("incidencias,861001:861002"))
    }

    @Test
    fun incidencia_al_oeste_de_greenwich_abre_su_lugar_y_al_cerrar_para_las_descargas() {
        // This account's incident lies at a negative longitude, so the test checks that the sign
        // survives into both the marker and the map centre.
        val avisos = abreAvisos(abreMapa("marta", "clave4"))
        vistas(lista(avisos).expandableListAdapter.getChildView(0, 0, true, null, lista(avisos)), TextView::class.java)[0].performClick()
        val controlador = Robolectric.buildActivity(MapaAvisos::class.java, siguiente(avisos)).setup()
        val mapView = controlador.get().findViewById<MapView>(R.id.id_mapa_avisos)
        assertEquals(LatLong(40.411, -3.699), mapView.layerManager.layers.filterIsInstance<MapaAvisosMarker>().single().latLong)
        assertEquals(LatLong(40.411, -3.699), mapView.model.mapViewPosition.center)
        cierraYCompruebaDescargas(controlador, controlador.get().downloadLayer!!)
    }

    @Test
    fun error_al_pedir_incidencias_deja_los_grupos_a_cero() {
        // This account makes the incident request fail, and the list falls back to all-zero
        // groups.
        val avisos = abreAvisos(abreMapa("eva", "clave3"))
        assertEquals(vacios, grupos(avisos))
    }

    @Test
    fun error_al_borrar_mantiene_los_grupos() {
        val avisos = abreAvisos(abreMapa())
        val antes = grupos(avisos)
        // An unknown user id makes the delete request fail, which leaves the groups as they were
        // and shows the failure notice.
        Mapa.datos_usuario.id = "99"
        borra(avisos)
        esperaQue { textos(avisos.window.decorView).contains(avisos.getString(R.string.aviso_no_se_pudo)) }
        assertEquals(antes, grupos(avisos))
    }
}
