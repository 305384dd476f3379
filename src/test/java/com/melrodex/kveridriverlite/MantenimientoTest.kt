/*
 * Robolectric tests of the maintenance screens reached from Mapa: the km display, km-based notices
 * in ManteAvisos and ListaAvisosEdit stored as text in preferences, the repeating alarm whose
 * NotificacioneBroadcast updates those notices and posts notifications, and the dated maintenance
 * log in ManteLog and ManteLogEdit kept as files in external storage. Screens are chained by
 * building each next activity from the intent the previous one started. Edits return to their list
 * through receiveResult before the list is reopened. Most tests first select the first account's
 * first car by tapping beside its marker.
 */
package com.melrodex.kveridriverlite

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.icu.util.Calendar
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MantenimientoTest : PruebaConServidor() {
    /**
     * A getter, so every use asks Robolectric for the current application instead of holding one
     * from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun prefs(nombre: String) = app.getSharedPreferences(nombre, Context.MODE_PRIVATE)
    private fun avisosGuardados() = prefs("pref_lista_aviso").getString("861001data", "")
    private fun si() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so work posted by the dialog button has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun mensajeDialogo() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    private fun texto(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Logs in, taps the Furgoneta's marker and opens Mantenimiento from the menu. */
    private fun abreMantenimiento(): Mantenimiento {
        val mapa = abreMapa()
        val marcador = Mapa.datos_usuario.lista_coches!!.first { it.id_coche == "861001" }.marcador!!
        // Tapping beside the marker selects that car, which the maintenance menu item requires.
        pulsaCerca(marcador)
        shadowOf(mapa).clickMenuItem(R.id.id_menu_mantenimiento)
        return abre(siguiente(mapa)) as Mantenimiento
    }

    /** Mantenimiento's button to ManteAvisos or ManteLog. */
    private fun <T : Activity> abreDesdeMantenimiento(boton: Int): T {
        val mante = abreMantenimiento()
        mante.findViewById<Button>(boton).performClick()
        @Suppress("UNCHECKED_CAST") return abre(siguiente(mante)) as T
    }

    /** Clicks a menu item; returns the request and the editor it opens. */
    private fun <T : Activity> abreEditor(a: Activity, menu: Int): Pair<Intent, T> {
        shadowOf(a).clickMenuItem(menu)
        val pedido = siguiente(a)
        @Suppress("UNCHECKED_CAST") return pedido to abre(pedido) as T
    }

    private fun guardaAviso(edit: ListaAvisosEdit) =
        vistas(edit.window.decorView, Button::class.java).first { it.text == edit.getString(R.string.guardar) }.performClick()

    /** WorkManager needs its startup provider, which Robolectric does not start (once per sandbox). */
    private fun preparaWorkManager() {
        try { WorkManager.getInstance(app) } catch (e: IllegalStateException) {
            Robolectric.setupContentProvider(InitializationProvider::class.java)
        }
    }

    private fun pulsa(lista: ListView, texto: String) {
        // Finds the row by its adapter item rather than by position; first throws if no item
        // equals the text.
        val pos = (0 until lista.adapter.count).first { lista.adapter.getItem(it) == texto }
        // Builds the row view and calls performItemClick, so the list's item click listener runs
        // as it would for a tap.
        lista.performItemClick(lista.adapter.getView(pos, null, lista), pos, pos.toLong())
    }

    @Test
    fun mantenimiento_muestra_los_km_del_coche_y_abre_avisos_y_registro() {
        val mante = abreMantenimiento()
        // The first car's odometer gives 152 km in the shared Mapa.kms, and the label repeats it.
        assertEquals(152, Mapa.kms.usuario)
        assertEquals("152 Km", texto(mante, R.id.id_titulo_km_totales))
        mante.findViewById<Button>(R.id.id_boton2_avisos).performClick()
        assertEquals(ManteAvisos::class.java.name, siguiente(mante).component!!.className)
        mante.findViewById<Button>(R.id.id_boton_mante).performClick()
        assertEquals(ManteLog::class.java.name, siguiente(mante).component!!.className)
    }

    @Test
    fun mantenimiento_sin_coche_elegido_lo_pide() {
        val mapa = abreMapa()
        shadowOf(mapa).clickMenuItem(R.id.id_menu_mantenimiento)
        assertEquals("Seleccione un coche para gestionar su mantenimiento", mensajeDialogo())
        assertEquals(null, shadowOf(mapa).nextStartedActivity)
    }

    @Test
    fun avisos_de_km_se_anaden_marcan_y_borran_con_la_alarma_puesta() {
        preparaWorkManager()
        var avisos = abreDesdeMantenimiento<ManteAvisos>(R.id.id_boton2_avisos)
        // Opening ManteAvisos schedules one repeating alarm; single fails if there are none or
        // several.
        val alarma = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        // 900000 ms is fifteen minutes between alarm runs.
        assertEquals(900000L, alarma.interval)
        assertEquals(NotificacioneBroadcast::class.java.name, shadowOf(alarma.operation).savedIntent.component!!.className)

        val (pedido, edit) = abreEditor<ListaAvisosEdit>(avisos, R.id.id_menu_tareas_avisos)
        edit.findViewById<EditText>(R.id.id_text_edit_avisos).setText("Aceite")
        edit.findViewById<EditText>(R.id.id_text_edit_avisos_km).setText("10")
        guardaAviso(edit)
        assertTrue(edit.isFinishing)
        // A new notice is saved as name, km limit, flag 1, the current 152 km and 0 travelled;
        // with no earlier notices there is no @@ separator.
        assertEquals("Aceite,10,1,152,0", avisosGuardados())
        // Hands the editor's result back to ManteAvisos, which then starts a fresh ManteAvisos;
        // the test builds it from that intent.
        shadowOf(avisos).receiveResult(pedido, shadowOf(edit).resultCode, null)
        avisos = abre(siguiente(avisos)) as ManteAvisos

        val lista = avisos.findViewById<ListView>(R.id.id_lista_avisos_mante)
        // The label shows the km travelled so far, 0 for a new notice, and the row is checked
        // because the flag is 1.
        assertEquals("Aceite (0 Km)", lista.adapter.getItem(0))
        assertTrue(lista.isItemChecked(0))
        pulsa(lista, "Aceite (0 Km)")
        // Each tap flips the third field between 1 and 0 and rewrites the whole string, now
        // wrapped in @@ separators.
        assertEquals("@@Aceite,10,0,152,0@@", avisosGuardados())
        pulsa(lista, "Aceite (0 Km)")
        assertEquals("@@Aceite,10,1,152,0@@", avisosGuardados())

        // A long click on row 0 asks for confirmation; after yes, the stored string keeps only the
        // separator and the list is empty.
        lista.onItemLongClickListener.onItemLongClick(lista, null, 0, 0)
        si()
        assertEquals("@@", avisosGuardados())
        assertEquals(0, lista.adapter.count)
    }

    @Test
    fun aviso_con_un_campo_vacio_no_se_guarda() {
        preparaWorkManager()
        val (_, edit) = abreEditor<ListaAvisosEdit>(abreDesdeMantenimiento(R.id.id_boton2_avisos), R.id.id_menu_tareas_avisos)
        edit.findViewById<EditText>(R.id.id_text_edit_avisos).setText("Aceite")
        guardaAviso(edit)
        // With the km field empty, the editor only shows the warning dialog; it stays open and
        // nothing is written.
        assertEquals(edit.getString(R.string.sms_dialogo_nuevo_aviso), mensajeDialogo())
        assertFalse(edit.isFinishing)
        assertEquals("", avisosGuardados())
    }

    /** Stores the notices, opens ManteAvisos (which sets the alarm) and fires the alarm. */
    private fun disparaAlarma(avisos: String) {
        // Stored before ManteAvisos opens, so the alarm run finds these notices.
        prefs("pref_lista_aviso").edit().putString("861001data", avisos).commit()
        abreDesdeMantenimiento<ManteAvisos>(R.id.id_boton2_avisos)
        // Opening ManteAvisos also records the user's car ids, comma-separated, for the alarm run
        // to use.
        assertEquals("861001,861002", prefs("pref_id_coche").getString("id_coche", ""))
        shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!.operation!!.send()
        // Waits until the first car's string has changed and the second car has an entry, so both
        // cars' answers have been handled.
        esperaQue { avisosGuardados() != avisos && prefs("pref_lista_aviso").contains("861002data") }
    }

    private fun notificaciones() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }

    @Test
    fun alarma_notifica_el_aviso_cumplido_y_renueva_su_registro() {
        disparaAlarma("Aceite,100,1,52,0")
        // 52 km at set-up and 152 km now give 100 km travelled, which reaches the 100 km limit:
        // the notice is reported and its start km moves to 152, so the travelled count restarts.
        assertEquals("@@Aceite,100,1,152,0@@", avisosGuardados())
        assertEquals(listOf("Aceite"), notificaciones())
        // The broadcast went async and ends once every car's answer has been handled
        val receptor = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<NotificacioneBroadcast>().single()
        // wentAsync shows the receiver called goAsync, and the pending result's future completes
        // only after it is finished.
        assertTrue(shadowOf(receptor).wentAsync())
        esperaQue { shadowOf(shadowOf(receptor).originalPendingResult).future.isDone }
    }

    @Test
    fun alarma_sin_aviso_cumplido_solo_cambia_lo_recorrido() {
        disparaAlarma("ITV,500,1,52,0@@Frenos,50,0,52,0")
        // Both notices now record 100 km travelled (152 - 52); the active one stays under its 500
        // km limit, and the inactive one is not reported despite passing 50, so there is no
        // notification.
        assertEquals("@@ITV,500,1,52,100@@Frenos,50,0,52,100@@", avisosGuardados())
        assertEquals(emptyList<String>(), notificaciones())
    }

    @Test
    fun alarma_sin_cuentakilometros_usa_el_guardado_de_ese_coche() {
        val mapa = abreMapa("luis", "clave2")  // el camión no envía su cuentakilómetros
        val marcador = Mapa.datos_usuario.lista_coches!!.single().marcador!!
        pulsaCerca(marcador)
        // With no odometer in the answer, the stored reading for that car is used: 300000 gives
        // 300 km.
        prefs("prefss").edit().putString("odb861003", "300000").commit()
        prefs("pref_lista_aviso").edit().putString("861003data", "Correa,100,1,150,0").commit()
        shadowOf(mapa).clickMenuItem(R.id.id_menu_mantenimiento)
        abre(siguiente(abre(siguiente(mapa)).apply { findViewById<Button>(R.id.id_boton2_avisos).performClick() }))
        shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!.operation!!.send()
        // 300 - 150 = 150 km passes the 100 km limit, so the notice is reported and restarts at
        // 300.
        esperaQue { prefs("pref_lista_aviso").getString("861003data", "") == "@@Correa,100,1,300,0@@" }
        assertEquals(listOf("Correa"), notificaciones())
    }

    /**
     * Month names as the log uses them for its second list level and for its folder names.
     */
    private val meses = listOf("Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto",
        "Septiembre", "Octubre", "Noviembre", "Diciembre")

    @Test
    fun registro_anade_navega_abre_y_borra_una_entrada() {
        var log = abreDesdeMantenimiento<ManteLog>(R.id.id_boton_mante)
        val (pedido, edit) = abreEditor<ManteLogEdit>(log, R.id.id_manu_log_add)
        edit.findViewById<EditText>(R.id.id_text_log_edit).setText("Frenos")
        edit.findViewById<EditText>(R.id.id_text_log_edit_desc).setText("Pastillas nuevas")
        edit.findViewById<Button>(R.id.id_boton_log_save).performClick()
        shadowOf(log).receiveResult(pedido, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        log = abre(siguiente(log)) as ManteLog

        // Entries are filed under today's year and month, so the test computes both at run time.
        val hoy = Calendar.getInstance()
        val ano = hoy.get(Calendar.YEAR).toString()
        val mes = meses[hoy.get(Calendar.MONTH)]
        // The log lists years, then the months of a year, then the entries; each tap starts a new
        // ManteLog for the next level.
        pulsa(log.findViewById(R.id.id_lista_log), ano)
        val anos = abre(siguiente(log)) as ManteLog
        pulsa(anos.findViewById(R.id.id_lista_log), mes)
        val entradas = abre(siguiente(anos)) as ManteLog
        val lista = entradas.findViewById<ListView>(R.id.id_lista_log)
        assertEquals(1, lista.adapter.count)
        pulsa(lista, "Frenos")
        val ver = abre(siguiente(entradas)) as ManteLogEdit
        assertEquals("Frenos", texto(ver, R.id.id_text_log_edit))
        assertEquals("Pastillas nuevas", texto(ver, R.id.id_text_log_edit_desc))

        // An entry is a file under year/month, named by the car id, "log_" and its title.
        val fichero = File(carpetaExterna(entradas), "$ano/$mes/861001log_Frenos")
        assertTrue(fichero.exists())
        lista.onItemLongClickListener.onItemLongClick(lista, null, 0, 0)
        si()
        assertFalse(fichero.exists())
    }

    @Test
    fun entrada_sin_texto_no_se_guarda() {
        val (_, edit) = abreEditor<ManteLogEdit>(abreDesdeMantenimiento(R.id.id_boton_mante), R.id.id_manu_log_add)
        edit.findViewById<EditText>(R.id.id_text_log_edit_desc).setText("Pastillas nuevas")
        edit.findViewById<Button>(R.id.id_boton_log_save).performClick()
        // Without a title only the warning dialog appears; walking the external folder confirms
        // that no file was written.
        assertEquals("Tiene que indicar un texto de descripcion", mensajeDialogo())
        assertFalse(edit.isFinishing)
        assertEquals(emptyList<String>(), carpetaExterna(edit).walk().filter { it.isFile }.map { it.name }.toList())
    }
}
