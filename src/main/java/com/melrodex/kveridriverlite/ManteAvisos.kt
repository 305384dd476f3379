package com.melrodex.kveridriverlite

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.android.material.snackbar.Snackbar
import java.util.concurrent.TimeUnit

class ManteAvisos : AppCompatActivity()  {

    lateinit var lista: MutableList<Any>
    var adapter: ArrayAdapter<*>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mante_avisos)
        title = getText(R.string.titulo_mante_avisos)

        // Show the Up button in the action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Ponemos el listview que vamos a usar en la pantalla con los avisos a seleccionar
        carga_lista_avisos()
        establece_listeners()

        // Activamos el interfaz para programar notificaciones
        programa_alarma()


    }

    override fun onBackPressed() {
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up button: close this screen
                finish()
                return true
            }
            R.id.id_menu_tareas_avisos -> {
                // Iniciar Lista de Tareas a programar para notificar en caso de pasar el kilometraje
                startActivityForResult(Intent(this, ListaAvisosEdit::class.java), 0)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_tareas_avisos, menu)
        return true
    }

    fun establece_listeners() {
        findViewById<ListView>(R.id.id_lista_avisos_mante).setOnItemClickListener { parent, view, position, id ->
            val element = parent.getItemAtPosition(position) as String

            // Miro la lista de checks
            val checkedItems = findViewById<ListView>(R.id.id_lista_avisos_mante).checkedItemPositions
            val sharedPref = getSharedPreferences("pref_lista_aviso", Context.MODE_PRIVATE)
            val str = sharedPref.getString(Mapa.coche_id_seleccionado + "data", "")
            // Each stored entry is a comma-separated record kept between "@@" separators. Field 0
            // is the name, field 2 the check flag ("1" or "0") and field 4 the kilometres.
            // Splitting also yields empty pieces between adjacent separators, so every loop below
            // skips "".
            val registros = str!!.split("@@").toMutableList()
            val dat: String
            // The ListView has already toggled the row before this listener runs, so the checked
            // state here is the new state to store.
            if (checkedItems.get(position)) {
                // Ahora recorro la lista en busca del tipo de mantenimiento seleccionado y le pongo un 1
                dat = registros.fold("",{dat, it -> if (it != "") {
                    val campos = it.split(",")
                    val km = it.split(",")[4]
                    // Matching goes by the label shown in the list, "name (km Km)". Two entries
                    // with the same name and kilometres are both updated by one click.
                    if (element == it.split(",")[0] + " (" + km + " Km)")
                        dat + "@@" + campos[0] + "," + campos[1] + "," + "1" + "," + campos[3] + "," + campos[4] + "@@"
                    else { if (it != "") dat + "@@" + it + "@@" else dat}
                } else dat})
            } else {
                // Ahora recorro la lista en busca del tipo de mantenimiento seleccionado y le pongo un 0
                dat = registros.fold("", { dat, it ->
                    if (it != "") {
                        val campos = it.split(",")
                        val km = it.split(",")[4]
                        if (element == it.split(",")[0] + " (" + km + " Km)")
                            dat + "@@" + campos[0] + "," + campos[1] + "," + "0" + "," + campos[3] + "," + campos[4] + "@@"
                        else {
                            if (it != "") dat + "@@" + it + "@@" else dat
                        }
                    } else dat
                })
            }
            val editor = sharedPref.edit()
            // Only the flag field changes; fields 0, 1, 3 and 4 are written back as they were.
            editor.putString(Mapa.coche_id_seleccionado + "data", dat.replace("@@@@","@@"))
            editor.commit()
        }

        findViewById<ListView>(R.id.id_lista_avisos_mante).setOnItemLongClickListener { parent, view, position, id ->
            // ¿Borrar?
            val element = parent.getItemAtPosition(position) as String

            // Saco recorro la lista de logs y me quedo con los que vamos a borrar
            val sharedPref = getSharedPreferences("pref_lista_aviso", Context.MODE_PRIVATE)
            val str = sharedPref.getString(Mapa.coche_id_seleccionado + "data", "")
            val registros = str!!.split("@@")
            registros.forEach {
                if (it != "") {
                    val campos = it.split(",")
                    val km = campos[4]
                    if (campos[0] + " (" + km + " Km)" == element) {
                        // A dialog opens for every stored entry whose label matches, so duplicate
                        // labels ask once per duplicate.
                        AlertDialog.Builder(this)
                            .setTitle(getText(R.string.aviso_log_borrado_titulo))
                            .setMessage(getText(R.string.mensaje_si_log))
                            .setPositiveButton("Si") { _, _ ->
                                try {
                                    // Borro el elemento seleccionado (the whole record, not
                                    // its text inside another one)
                                    val dat = registros.filter { x -> x != "" && x != it }.joinToString("@@", "@@", "@@")
                                        .replace("@@@@", "@@")

                                    val editor = sharedPref.edit()
                                    editor.putString(Mapa.coche_id_seleccionado + "data", dat)
                                    editor.commit()
                                    // Reloading rebuilds the adapter and reapplies the checks, so
                                    // the list and the stored string stay in step.
                                    carga_lista_avisos()
                                    aviso("Se ha borrado la entrada")
                                } catch (e: java.lang.Exception) {
                                    aviso("Error borrando la entrada")
                                }
                            }.setNegativeButton("No") { _, _ -> }.show()
                    }
                }
            }
            // Returning true consumes the long press, so it is not also handled as a click that
            // would toggle the check.
            true
        }
    }

    fun carga_lista_avisos(){
        // Ponemos el listview que vamos a usar en la pantalla con los avisos a seleccionar
        val myList = findViewById<ListView>(R.id.id_lista_avisos_mante)
        lista = ArrayList()
        // Las tareas programadas lo vamos a guardar en Shared Preferences
        // Pero primero... comprobamos si hay tareas programadas o no ya para este coche
        val sharedPref = getSharedPreferences("pref_lista_aviso", Context.MODE_PRIVATE)

        var str = sharedPref.getString(Mapa.coche_id_seleccionado + "data", "")
        val registros = str?.split("@@")
        var contador = 0
        // The label is built exactly as the click listeners build it, since matching depends on
        // both producing the same text.
        registros?.forEach{ x -> if(x != "") {contador = contador + 1 ; lista.add(x.split(",")[0] + " (" + x.split(",")[4] + " Km)")}}
        // With no entries for the selected car, the queued notification work is cancelled.
        if (contador == 0) elimina_tareas()
        adapter = ArrayAdapter<Any>(this,android.R.layout.simple_list_item_checked,lista)

        myList.adapter = adapter
        adapter!!.notifyDataSetChanged()
        // Checks are applied after the adapter is set, because setItemChecked uses positions in
        // the current list.
        pon_checks()
    }

    fun pon_checks(){
        val myList = findViewById<ListView>(R.id.id_lista_avisos_mante)
        val sharedPref = getSharedPreferences("pref_lista_aviso", Context.MODE_PRIVATE)
        val str = sharedPref.getString(Mapa.coche_id_seleccionado + "data", "")
        val registros = str?.split("@@")
        Log.d("CACA", "CHECKS-TOTAL--->" + str)
        // A malformed entry with fewer than five fields throws here; it is logged and skipped so
        // the other checks are still applied.
        registros?.forEach{x:String-> try{
            if(x != ""){
                if(x.split(",")[2] == "1"){
                Log.d("CACA", "MIRANDO--->" + x)
                lista.forEachIndexed{indice, etiqueta: Any -> var km = x.split(",")[4]
                if(etiqueta == x.split(",")[0] + " (" + km + " Km)") {
                    myList.setItemChecked(indice, true)
                    Log.d("CACA", "PUESTO a TRUE--->" + x)
                }
                }
            }
        }
        }catch (e:Exception) {
            Log.d("CACA", "EROROR EN--->" + x)
        }
        }
    }


    fun elimina_tareas(){
        // Work is cancelled both by unique name and by tag, so a request queued either way is
        // removed.
        WorkManager.getInstance(this).cancelUniqueWork("Notificaciones")
        WorkManager.getInstance(this).cancelAllWorkByTag("Notificaciones")
    }

    fun programa_alarma(){
        val notifyIntent = Intent(this, NotificacioneBroadcast::class.java)
        // Request code 345 and the same intent give the same PendingIntent on each call, so each
        // new setRepeating replaces the earlier alarm rather than adding one.
        val notifyPendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            345,
            notifyIntent,
            0
        )

        val notifyPeriod = AlarmManager.INTERVAL_FIFTEEN_MINUTES


        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC does not wake the device, so while it sleeps a repeat is delayed until the next
        // wake-up. The first delivery is 5 seconds from now.
        alarmManager.setRepeating(
            AlarmManager.RTC, // Tipo de alarma, en este caso basada en hora real del reloj
            System.currentTimeMillis() + 5 * 1000, // Cuando empieza
            notifyPeriod, // Cada cuanto se repite
            notifyPendingIntent
        )

    }


    fun programa_tarea(){
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Fifteen minutes is the shortest period WorkManager accepts for periodic work.
        val work = PeriodicWorkRequest.Builder(
            TareaNotificaciones::class.java, 15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .addTag("Notificaciones")
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
            .build()

        // Hasta aqui creamos el Worker, el trabajo a realizar.

        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork("Notificaciones", ExistingPeriodicWorkPolicy.REPLACE, work)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the edit screen restarts this screen, whatever the result code, so the
        // list reflects the edited entries.
        refresca()
    }

    fun aviso(txt:String){
        Snackbar.make(findViewById<TextView>(R.id.id_texto_ref), txt, Snackbar.LENGTH_LONG)
            .setAction("Action", null).show()
    }

    private fun refresca(){
        // Reinicia la actividad sin animación para recargar los datos
        finish()
        // Passing 0, 0 before and after the restart turns off the close and open animations, so
        // the reload does not look like leaving and re-entering the screen.
        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }


}
