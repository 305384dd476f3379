/*
 * Lists the titles of the messages held in the JSON array Mapa.lista_mensajes, leaving out any
 * message whose id is stored in a comma-separated "deleted" list in SharedPreferences. Tapping a
 * title finds the message by its URL-decoded title. It then sends "actualiza_msm,<id>" to the
 * server through the Volley queue and opens ContenidoMensaje with the message text. A long press
 * asks for confirmation, fades the row out, removes it and records its id as deleted. The queue is
 * created in onCreate before carga_mensajes attaches the listeners that use it, and it is stopped
 * in onDestroy.
 */
package com.melrodex.kveridriverlite

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.snackbar.Snackbar
import java.net.URLDecoder

class ListaMensajes : AppCompatActivity() {
    var adapter: ArrayAdapter<*>? = null
    /**
     * Backing list of the adapter. Rows are removed from it, then notifyDataSetChanged redraws the
     * view.
     */
    lateinit var lista: MutableList<Any>
    /**
     * lateinit: calling envia_comando_servidor before onCreate has run throws.
     */
    lateinit var queue : RequestQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_mensajes)
        setTitle(getText(R.string.titulo_mensajes))

        val actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true)
        }
        queue = Volley.newRequestQueue(this)
        carga_mensajes()
    }


    /**
     * comando is appended to the query without URL-encoding, e.g. "actualiza_msm,42" gives
     * "...?data=actualiza_msm,42". The reply is only logged, and network errors are ignored.
     */
    fun envia_comando_servidor(comando: String) {
        val server: StringBuilder = StringBuilder()
        server.append("http://")
        server.append("server.example")
        server.append(":")
        server.append("7001")
        val url = server.append("?data=").append(comando).toString()
        Log.d("XXX", "CMD: ->" + comando)
        val stringRequest = StringRequest(
            Request.Method.GET, url,

            Response.Listener<String> { response ->
                // Mostrar respuesta
                try {
                    Log.d("XXX", "OK: ->" + response)
                    if(response.contains("error")){
                        Log.d("XXX", "ERROR: ->" + response)
                    }
                }catch(e:Exception){

                }
        },
            Response.ErrorListener {
            })
        queue.add(stringRequest)

    }
    /**
     * Appends the id to the stored list, starting from "0,0" when nothing is stored. The first
     * deletion of id 42 stores "0,0,42", and a repeated id is appended again.
     */
    fun marca_como_borrados(id_a_borrar : String){
        val preferencias =
            this.getSharedPreferences("pref_lista_borrados", Context.MODE_PRIVATE)
        val listas = preferencias.getString("listab", "0,0")
        val editor = preferencias.edit()
        val data = listas+","+id_a_borrar
        editor.putString("listab", data)
        editor.commit()
        Log.d("XXX", data)
    }

    /**
     * Linear search comparing URL-decoded titles. The first match wins, so duplicate titles share
     * one id. Returns "" when no title matches.
     */
    fun dame_id(titulo : String) : String{
        for (i in 0..Mapa.lista_mensajes.length() - 1) {
            var mensaje = Mapa.lista_mensajes.getJSONObject(i);
            if(URLDecoder.decode(mensaje.get("titulo").toString(), "utf-8").equals(titulo)){
                return mensaje.get("id").toString()
            }
        }
        return ""
    }

    fun dime_si_borrado(titulo : String) : Boolean{
        val preferencias =
            this.getSharedPreferences("pref_lista_borrados", Context.MODE_PRIVATE)
        val id_str = dame_id(titulo)
        // The list is split on commas and compared by whole elements, so a stored "42" does not
        // hide id "4".
        val listas = preferencias.getString("listab", "")

        // Los ids borrados se guardan separados por comas
        if (listas!!.split(",").contains(id_str)) {
            return true
        } else {
            return false
        }
    }

    fun carga_mensajes(){
        // Rebuilt from scratch on each call, keeping only titles not marked deleted.
        lista = ArrayList<Any>()
        for (i in 0..Mapa.lista_mensajes.length() - 1) {
            var mensaje = Mapa.lista_mensajes.getJSONObject(i);
            if (!dime_si_borrado(URLDecoder.decode(mensaje.get("titulo").toString(), "utf-8"))) {
                lista.add(URLDecoder.decode(mensaje.get("titulo").toString(), "utf-8"))
            }
        }
        adapter = ArrayAdapter<Any?>(this,
            android.R.layout.simple_list_item_1,
            lista)
        findViewById<ListView>(R.id.id_lista_mensajes).setAdapter(adapter)
        adapter!!.notifyDataSetChanged()
        findViewById<ListView>(R.id.id_lista_mensajes).setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = parent.getItemAtPosition(position) as String
            try {
                // The loop does not stop at the first match. Every message whose decoded title
                // equals the tapped one sends a command and starts its own activity.
                for (i in 0 until Mapa.lista_mensajes.length()) {
                    Log.d("XXX", item + " - " + Mapa.lista_mensajes.getJSONObject(i).getString("titulo"))
                    if (URLDecoder.decode(Mapa.lista_mensajes.getJSONObject(i).getString("titulo"), "utf-8").equals(item)) {
                        envia_comando_servidor("actualiza_msm,"+Mapa.lista_mensajes.getJSONObject(i).getString("id"))
                        val intent = Intent(applicationContext, ContenidoMensaje::class.java)
                        intent.putExtra("txt", Mapa.lista_mensajes.getJSONObject(i).getString("mensaje"))
                        startActivity(intent)
                    }
                }
            } catch (e: Exception) {
                // Any failure in the loop, such as a missing key or a bad encoding, ends in this
                // snackbar.
                aviso(getText(R.string.aviso_no_cargar_ruta).toString())
            }
        })

        findViewById<ListView>(R.id.id_lista_mensajes).setOnItemLongClickListener(AdapterView.OnItemLongClickListener { parent, view, position, id ->
            val item = parent.getItemAtPosition(position) as String
            AlertDialog.Builder(this).setTitle(getText(R.string.titulo_borrado_msn))
                .setMessage(getText(R.string.titulo_borrado_msn_confirmacion))
                .setPositiveButton("Si") { dialog, which ->
                    view.animate().setDuration(2000).alpha(0f).withEndAction {
                        // Runs only when the 2-second fade ends. remove drops the first equal
                        // title, and alpha is reset because the row view is reused for other
                        // items.
                        lista.remove(item)
                        view.alpha = 1f
                        adapter!!.notifyDataSetChanged()
                        // The id is looked up in Mapa.lista_mensajes rather than in lista, so it
                        // is still found after the row is removed.
                        marca_como_borrados(dame_id(item))
                    }
                    // Shown at once, while the fade is still running.
                    aviso(getText(R.string.aviso_msn_borrado).toString())

                }
                .setNegativeButton("No") { dialog, which ->}
                .show()
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return@OnItemLongClickListener true
        })
    }

    fun aviso(txt : String) {
        Snackbar.make(findViewById<ListView>(R.id.id_lista_mensajes), txt, Snackbar.LENGTH_LONG)
            .setAction("Action", null).show()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        // Stops the queue's dispatching before the activity is destroyed, so queued requests are
        // not sent afterwards.
        queue.stop()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
