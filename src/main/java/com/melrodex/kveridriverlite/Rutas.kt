/*
 * Lets the user pick a day, an hour range and one of the cars in Mapa.datos_usuario, asks the
 * server for that car's route, and opens MapaRutas once the route text is stored in the shared
 * res. A route can also come from a plain-text file picked through another app, which
 * onActivityResult reads into the same res before opening MapaRutas. carga_datos must run first,
 * from onCreate, because it sets the labels, bars and date fields that pulsa_boton_calcual_ruta
 * reads to build its request. Results and failures are shown through aviso as a Snackbar.
 */
package com.melrodex.kveridriverlite

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CalendarView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_rutas.*
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Calendar

class Rutas : AppCompatActivity() {

    /**
     * Created in onCreate; every route request from this screen goes through it.
     */
    lateinit var queue: RequestQueue

    /**
     * Parts are kept as text because they go straight into the request string.
     */
    data class Tipo_fecha_seleccionada(var dia: String = "", var mes: String = "", var anyo: String = "")

    /**
     * Filled with today's date by carga_datos, then overwritten by each calendar change.
     */
    var fecha_seleccionada: Tipo_fecha_seleccionada = Tipo_fecha_seleccionada()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rutas)
        title = getText(R.string.avisosr)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        queue = Volley.newRequestQueue(this)
        /**
         * Runs after setContentView, since it reaches the layout's views.
         */
        carga_datos()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_rutas, menu)

        return true
    }

    companion object {
        /**
         * Route text handed to MapaRutas; it is written either from a picked file or from a server
         * response, just before MapaRutas is started.
         */
        var res: String = ""
    }

    override fun onBackPressed() {
        this.finish()
    }

    /**
     * Only RESULT_OK with a data URI does anything; the request code is not checked, because
     * muestra_apps_compatibles is the only caller and always uses 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, returnIntent: Intent?) {

        when (resultCode) {
            RESULT_OK ->
                returnIntent?.data?.let {
                    try {

                        // If the URI cannot be opened, a notice is shown and the method returns
                        // without starting MapaRutas.
                        val pfd = try {
                            contentResolver.openFileDescriptor(it, "r")
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                            Log.d("DDD", "File not found.")
                            aviso(getText(R.string.aviso_no_cargar_ruta).toString())
                            return
                        }
                        val fd = pfd?.fileDescriptor

                        // The whole file is read as text into the shared res and MapaRutas is
                        // opened to draw it; the descriptor is closed after reading, and a read
                        // failure is told.
                        res = pfd.use { FileInputStream(fd).bufferedReader().use { it.readText() } }
                        startActivity(Intent(applicationContext, MapaRutas::class.java))
                    } catch (e: Exception) {
                        aviso(getText(R.string.aviso_no_cargar_ruta).toString())
                    }

                }
        }


    }

    /**
     * Lets any app that supplies plain text return a file URI; the answer comes back through
     * onActivityResult.
     */
    fun muestra_apps_compatibles() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "text/plain"
        startActivityForResult(intent, 0)
    }

    /**
     * Home closes the screen and returns true; the other two items start their action and then
     * fall through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> {
                this.finish()
                return true
            }
            R.id.id__menu_cargar_ruta_nube -> muestra_apps_compatibles()
            R.id.id_menu_carga_rutas -> ContextCompat.startActivity(this, Intent(this, ListaRutasGuardadas::class.java), Bundle())

        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * The "yyyy-MM-dd" text split on "-" gives year, month and day at indexes 0, 1 and 2, so the
     * starting parts are zero-padded, such as "03".
     */
    fun carga_datos() {

        val c = Calendar.getInstance()
        val date: String = SimpleDateFormat("yyyy-MM-dd").format(c.time)

        val fechas = date.split("-")

        fecha_seleccionada.dia = fechas[2]
        fecha_seleccionada.mes = fechas[1]
        fecha_seleccionada.anyo = fechas[0]

        id_calendario.setOnDateChangeListener(CalendarView.OnDateChangeListener { view, year, month, dayOfMonth ->
            fecha_seleccionada.dia = dayOfMonth.toString()
            // CalendarView months start at 0, so 1 is added; picked values are not padded, so
            // March 5 becomes mes "3" and dia "5".
            fecha_seleccionada.mes = (month + 1).toString()
            fecha_seleccionada.anyo = year.toString()
        })

        // Each hour bar runs from 0 to 24 inclusive, and its label is the text later parsed as the
        // hour.
        id_barra_hora_in.max = 24
        id_barra_hora_in.progress = 0
        id_hora_inicio.text = "0"
        id_barra_hora_in.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {

                id_hora_inicio.text = progress.toString()
            }
        })

        id_barra_hora_out.setProgress(0)
        id_barra_hora_out.max = 24
        id_hora_fin.text = "0"
        id_barra_hora_out.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {

                id_hora_fin.text = progress.toString()
            }
        })
        // The max is the car count minus one, so every position is a list index: with 3 cars the
        // bar runs 0 to 2. With no cars, max stays 0.
        id_barra_coche.max = Mapa.datos_usuario.lista_coches?.size ?: 0
        if (id_barra_coche.max > 0)
            id_barra_coche.max -= 1

        // The bar starts on the car selected on the map (the first one when none is).
        val coche_mapa = Mapa.datos_usuario.lista_coches?.indexOfLast { it.seleccionado == 1 }?.coerceAtLeast(0) ?: 0
        id_coche_seleccionado.text =
            Mapa.datos_usuario.lista_coches?.elementAtOrNull(coche_mapa)?.nombre

        id_barra_coche.progress = coche_mapa

        id_barra_coche.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progreso: Int, p2: Boolean) {
                // Keeps the label on the name of the car at the bar's position.
                if (id_barra_coche.progress < id_barra_coche.max + 1)
                    id_coche_seleccionado.text = Mapa.datos_usuario.lista_coches?.elementAt(progreso)?.nombre
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })
    }

    /**
     * Rejects a start hour after the end hour, then shows a cancellable progress dialog and sends
     * a GET for the route.
     */
    fun pulsa_boton_calcual_ruta(v: View) {

        // The labels only ever hold digits written by the bar listeners, so parsing them succeeds.
        val hora_inicial_viaje = id_hora_inicio.text.toString().toInt()
        val hora_final_viaje = id_hora_fin.text.toString().toInt()

        // Equal hours are allowed; only a start later than the end is refused.
        if (hora_inicial_viaje > hora_final_viaje) {

            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle(getText(R.string.aviso_ruta_info))
            alertDialogBuilder.setMessage(R.string.aviso_ruta_max)
            alertDialogBuilder.setIcon(R.drawable.ic_action_warning)
            alertDialogBuilder.setPositiveButton(R.string.aceptar,
                    DialogInterface.OnClickListener { arg0, arg1 -> })

            alertDialogBuilder.show()
            return
        }


        // Cancelling the dialog sets this flag but does not cancel the request; the listeners then
        // drop a normal reply or an error without further notice.
        var cancelacion_prematura = 0
        val dialog: ProgressDialog =
            ProgressDialog(this).apply {
                setMessage(getText(R.string.aviso_procesandor))
                isIndeterminate = true
                setCancelable(true)
                setOnCancelListener(DialogInterface.OnCancelListener {
                    cancelacion_prematura = 1
                    aviso(resources.getString(R.string.aviso_ruta_cancelada))
                })
            }
        dialog.show()
        // The car the bar shows; with no cars id_coche_in stays empty and the request is still
        // sent.
        val id_coche_in = Mapa.datos_usuario.lista_coches?.elementAtOrNull(id_barra_coche.progress)?.id_coche ?: ""
        // Comma-joined fields; car "7", a picked March 5 and hours 8 to 18 give
        // "ruta,7,<year>,3,5,8,18".
        val comando = "ruta," + id_coche_in + "," + fecha_seleccionada.anyo + "," + fecha_seleccionada.mes + "," + fecha_seleccionada.dia + "," + id_hora_inicio.text + "," + id_hora_fin.text

        var listener = Response.Listener<String> { response ->

            try {

                dialog.dismiss()
                // A reply containing "error" is reported even after cancellation, because this
                // check comes before the flag check.
                if (response.contains("error")) {
                    aviso(getText(R.string.aviso_ruta).toString())
                } else if (cancelacion_prematura == 0) {
                    // res is set before the empty check, so an empty reply still replaces any
                    // earlier route.
                    res = response
                    Log.d("LDD", response)
                    // A reply containing "[]" anywhere counts as having no route points.
                    if(res.contains("[]")){
                        aviso(getText(R.string.aviso_ruta).toString())
                    }else{

                        ContextCompat.startActivity(this, Intent(this, MapaRutas::class.java), Bundle())
                    }

                }
            } catch (e: Exception) {
                Log.d("DDF", e.toString())
            }
        }
        // The dialog is always dismissed; the network notice is skipped if the user has already
        // cancelled.
        var errorListener = Response.ErrorListener { it: VolleyError ->
            Log.d("DDF", "LISTEENER" + it)
            dialog.dismiss()
            if (cancelacion_prematura == 0) aviso("Error: Compruebe el estado de la Red")
        }
        var peticion = StringRequest(Request.Method.GET, Mapa.SERVER + comando, listener, errorListener)
        // Timeout of 20000 ms per try; a backoff multiplier of 1 keeps that timeout the same on
        // each retry.
        peticion.setRetryPolicy(
                DefaultRetryPolicy(
                        20000, // TIEMPO DE ESPERA
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES // MAXIMOS INTENTOS
                        ,
                        1f
                )
        )
        queue.add(peticion)

    }

    /**
     * Anchored to the calculate button's view; the "Action" label has no click handler.
     */
    fun aviso(txt: String) {

        Snackbar.make(id_boton_calculo_rutas, txt, Snackbar.LENGTH_LONG).setAction("Action", null).show()
    }
}
