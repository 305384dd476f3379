/*
 * Shows a vehicle-warning screen: it asks the server for the incidents of every car in
 * Mapa.datos_usuario and groups them into an expandable list with seven categories. The server
 * answer flows from envia_comando_servidor_y_procesa into procesa_informacion, which sorts and
 * formats the entries on an AsyncTask and attaches the adapter on the main thread. The incident
 * count is appended to a header label. pulsador_reset_avisos asks the server to delete the
 * incidents and swaps in an empty adapter. Category lists are local to each call, while
 * elementos_coordenadas is a companion list shared by every instance.
 */
package com.melrodex.kveridriverlite

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject

class ListaAvisos : AppCompatActivity() {

    /**
     * Created in onCreate before the first request, so every network call in this activity must
     * come after onCreate.
     */
    lateinit var queue: RequestQueue
    /**
     * Read once, when the activity is constructed; every URL here is this prefix followed by a
     * command.
     */
    val SERVER =Mapa.SERVER
    /**
     * Holds 2 until onCreate replaces it with 1 (gas) or 0 (anything else); the rpm check in
     * procesa_informacion reads per-car preferences instead.
     */
    var tipocoche=2
    /**
     * A rev reading is listed only when strictly greater than its limit, so exactly 4500 rpm on a
     * gas car is dropped.
     */
    val limite_gas=4500
    val limite_diesel=3500

    /**
     * Null until procesa_informacion or a successful reset builds it.
     */
    var expListAdapter: BaseListas?=null
    /**
     * Group labels with their counts; they also serve as the keys of the map handed to BaseListas,
     * so label and key must stay identical.
     */
    lateinit var grupos: MutableList<String>

    /**
     * Companion storage outlives the activity and is shared by all instances.
     */
    companion object {
        var elementos_coordenadas:MutableList<String> = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_avisos)
        setTitle(getText(R.string.avisos))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        queue = Volley.newRequestQueue(this)
        // The request is asynchronous; the preference load on the next line finishes long before
        // any response arrives.
        solicita_y_procesa_avisos()
        tipocoche=carga_preferencias_local()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Maps the stored "tipocoche" string to 1 for "gas" and 0 for anything else; a missing key
     * defaults to "gas", so it yields 1.
     */
    fun carga_preferencias_local():Int{
        val prefs = getSharedPreferences("prefss", Context.MODE_PRIVATE)
        var esgas=prefs.getString("tipocoche","gas")
        if(esgas=="gas"){
            return 1
        }else{
            return 0
        }
    }


    /**
     * Expects a JSON object with a "lista" array. A malformed string throws here, before the
     * AsyncTask starts, so the caller's catch shows the load error.
     */
    fun procesa_informacion(datos:String){
        val json = JSONObject(datos)
        val tabla_incidencias = json.getJSONArray("lista")
        grupos = ArrayList()
        // LinkedHashMap keeps insertion order, so groups reach the adapter in the order they are
        // put.
        var tabla_datos = LinkedHashMap<String, List<String>>()


        // One list per category; the background task appends to them, then replaces each one with
        // its formatted copy.
        var elementos_JAM:MutableList<String> = mutableListOf()
        var elementos_RPM:MutableList<String> = mutableListOf()
        var elementos_ODB:MutableList<String> = mutableListOf()
        var elementos_VEL:MutableList<String> = mutableListOf()
        var elementos_ERR:MutableList<String> = mutableListOf()
        var elementos_ACC:MutableList<String> = mutableListOf()
        var elementos_COND:MutableList<String> = mutableListOf()

            class Procesa_avisos_segundo_plano : AsyncTask<String, Int, Int>(){

                override fun onPreExecute() {

                }

                override fun onProgressUpdate(vararg values: Int?) {

                }
                // Runs off the main thread. It builds the lists, labels and adapter there, and
                // only the label update and the setAdapter call run on the main thread.
                override fun doInBackground(vararg params: String?): Int {
                    val prefs = getSharedPreferences("prefss", Context.MODE_PRIVATE)
                    // Starts at the number of incidents and loses one for each rev reading at or
                    // under its limit. Example: 10 incidents, two of them gas rpmv at 4000 and
                    // 5000, gives 9.
                    var avisos=tabla_incidencias.length()
                    for (i in 0 until tabla_incidencias.length()){
                        var incidencia=tabla_incidencias.getJSONObject(i)
                        // elementos_coordenadas lives in the companion object and is never cleared here,
                        // so entries from earlier calls stay in it.
                        elementos_coordenadas.add(incidencia.getString("fecha")+" - "+busca_nombre(incidencia.getString("IMEI"))+" - "+incidencia.getString("lat")+"-"+incidencia.getString("lon"))
                        // Any tipo not matched below adds nothing to a category but still counts
                        // in avisos.
                        when(incidencia.getString("tipo")){
                            "ODB"-> elementos_ODB.add(incidencia.getString("fecha")+" - "+ busca_nombre(incidencia.getString("IMEI")))
                            "JAM"-> elementos_JAM.add(incidencia.getString("fecha")+" - "+ busca_nombre(incidencia.getString("IMEI")))
                            "ACC"-> elementos_ACC.add(incidencia.getString("fecha")+" - "+ busca_nombre(incidencia.getString("IMEI")))
                            "COND"-> {
                                // Any COND valor other than "1", "2" or "3" is ignored.
                                if(incidencia.getString("valor")=="1"){elementos_COND.add(incidencia.getString("fecha")+" - "+ busca_nombre(incidencia.getString("IMEI"))+" - "+"Acc")}
                                if(incidencia.getString("valor")=="2"){elementos_COND.add(incidencia.getString("fecha")+" - "+ busca_nombre(incidencia.getString("IMEI"))+" - "+"Fre")}
                                if(incidencia.getString("valor")=="3"){elementos_COND.add(incidencia.getString("fecha")+" - "+ busca_nombre(incidencia.getString("IMEI"))+" - "+"Curv")}

                            }
                            "VEL"-> elementos_VEL.add(incidencia.getString("fecha")+" - "+ busca_nombre(incidencia.getString("IMEI"))+" - " + incidencia.getString("valor")+"km/h")
                            "codigo_error"-> elementos_ERR.add(incidencia.getString("fecha")+" - "+ busca_nombre(incidencia.getString("IMEI")))
                            "rpmv"-> {
                                var id=incidencia.getString("IMEI")

                                // Revs only count when above the limit for the car's engine type
                                var tipo_motor:String?= prefs.getString("tipocoche$id","2");
                                Log.d("CACA3","TIPO: "+tipo_motor)
                                // A car with no stored type gets "2", which matches neither
                                // branch, so its readings are neither listed nor subtracted from
                                // avisos.
                                if(tipo_motor=="gas"){
                                    // toInt throws on a non-numeric valor; nothing inside
                                    // doInBackground catches it.
                                    if(incidencia.getString("valor").toInt()>limite_gas){
                                        elementos_RPM.add(incidencia.getString("fecha")+" - "+ busca_nombre(incidencia.getString("IMEI"))+" - " + incidencia.getString("valor")+"rpm")
                                    }else{
                                        avisos-=1
                                    }

                                }else if(tipo_motor=="diesel"){
                                    if(incidencia.getString("valor").toInt()>limite_diesel){
                                        elementos_RPM.add(incidencia.getString("fecha")+" - "+ busca_nombre(incidencia.getString("IMEI"))+" - " + incidencia.getString("valor")+"rpm")
                                    }else{
                                        avisos-=1
                                    }
                                }
                            }
                    }
                    }
                    // Appends the count and a closing parenthesis to whatever text the label
                    // already holds. Calling this twice appends twice. Views may only be touched
                    // on the main thread, so it runs there.
                    runOnUiThread { findViewById<TextView>(R.id.textView8).text=findViewById<TextView>(R.id.textView8).text.toString()+" "+avisos+")" }


                        // Formatting has to run before sorting, because sortDescending compares
                        // strings and an unpadded hour like "9" sorts after "10".
                        elementos_VEL=formatear(elementos_VEL)
                        elementos_ODB=formatear(elementos_ODB)
                        elementos_ACC=formatear(elementos_ACC)
                        elementos_COND=formatear(elementos_COND)
                        elementos_JAM=formatear(elementos_JAM)
                        elementos_ERR=formatear(elementos_ERR)
                        elementos_RPM=formatear(elementos_RPM)
                        // Replaces the companion list with a new padded copy of everything
                        // collected so far.
                        elementos_coordenadas=formatear(elementos_coordenadas)
                        // Newest first only if the entries begin with a date string that sorts
                        // correctly as text.
                        elementos_VEL.sortDescending()
                        elementos_ODB.sortDescending()
                        elementos_ACC.sortDescending()
                        elementos_COND.sortDescending()
                        elementos_JAM.sortDescending()
                        elementos_ERR.sortDescending()
                        elementos_RPM.sortDescending()


                    // Label order fixes the group index: 0 ODB, 1 speed, 2 jamming, 3 driving, 4
                    // bumps, 5 dashboard errors, 6 rpm.
                    grupos.add("Desconexion ODB (" + elementos_ODB.size + ")")
                    grupos.add("Limite Velocidad (" + elementos_VEL.size + ")")
                    grupos.add("Interferencias Red (" + elementos_JAM.size + ")")
                    grupos.add("Conduccion Agresiva ("+elementos_COND.size+")")
                    grupos.add("Badenes/Resaltos (" + elementos_ACC.size + ")")
                    grupos.add("Testigos Cuadro (" + elementos_ERR.size + ")")
                    grupos.add("Regimen Motor (" + elementos_RPM.size + ")")


                    tabla_datos.put(grupos.get(0), elementos_ODB)
                    tabla_datos.put(grupos.get(1), elementos_VEL)
                    tabla_datos.put(grupos.get(2), elementos_JAM)
                    tabla_datos.put(grupos.get(3),elementos_COND)
                    tabla_datos.put(grupos.get(4), elementos_ACC)
                    tabla_datos.put(grupos.get(5), elementos_ERR)
                    tabla_datos.put(grupos.get(6), elementos_RPM)

                    // The final argument 1 is passed through unchanged to BaseListas.
                    expListAdapter = BaseListas(
                        this@ListaAvisos,
                        grupos,
                        tabla_datos,
                        1
                    )


                    return 1;
                }

                override fun onPostExecute(result: Int?) {
                    // Runs on the main thread once doInBackground returns, so the list fills only
                    // after all entries are processed.
                    findViewById<ExpandableListView>(R.id.id_lista_avisos).setAdapter(expListAdapter)
                }
            }

            // The empty string argument is never read; the task works on the captured JSON array.
            Procesa_avisos_segundo_plano().execute("")


        }

    // Pads single-digit time fields with a leading zero
    fun formatear(lista: List<String>):MutableList<String>{
        // Takes the second "-"-separated field and pads each ":"-part below 10 with a leading "0".
        // Example: "x-7:5:30-y" has field "7:5:30", which becomes "07:05:30". A non-numeric part
        // throws NumberFormatException, and an entry without a "-" throws an index error.
        var formateada:MutableList<String> = mutableListOf()
        for (elemento in lista){

            val dat = elemento.split("-")
            var horas = dat[1]
            var imprimir=""
            for ( el in horas.split(":")){
                // Spaces are removed only for the comparison; the appended text keeps them.
                if(el.replace(" ", "").toInt()<10){
                    imprimir+=("0"+el+":")
                }else{
                    imprimir+=(el+":")
                }

            }
            // replace substitutes every occurrence of the field text in the entry, and dropLast
            // removes the trailing ":".
            formateada.add(elemento.replace(horas,imprimir.dropLast(1)))

        }
        return formateada
    }

    /**
     * Keeps one entry per key built from the first field plus the second field minus its last
     * three characters. A later entry overwrites an earlier one with the same key but keeps the
     * key's first position. Example: "a-12:30:15-x" and "a-12:30:40-y" share the key "a12:30", and
     * only the second survives.
     */
    fun filtrar(lista: List<String>):MutableList<String>{
        var por_clave = mutableMapOf<String, String>()
        var final:MutableList<String> = mutableListOf()
        for (elemento in lista){
            val el=elemento.split("-")
            por_clave.put(el[0]+el[1].dropLast(3),elemento)
        }
        for ((key,value) in por_clave){
            final.add(value)
        }
        return final
    }


    fun solicita_y_procesa_avisos(){
        var lista:String = ""

        // Joins car ids with ":", so the command is "incidencias,id1:id2". With no cars, dropLast
        // on the empty string leaves "incidencias,".
        for (coche in Mapa.datos_usuario.lista_coches.orEmpty()){
            lista+=coche.id_coche+":"
        }
        envia_comando_servidor_y_procesa("incidencias,${lista.dropLast(1)}")
    }


    /**
     * The View parameter is not used; the call only opens a yes/no dialog.
     */
    fun pulsador_reset_avisos(v:View){
        AlertDialog.Builder(this)
            .setTitle(getText(R.string.aviso_borrado))
            .setMessage(getText(R.string.aviso_confirmacion))
            .setPositiveButton("Si") { dialog, which ->
                try {
                    // The server deletes by user id, so the incidents of every car of the user go
                    // at once.
                    val url=SERVER + "borrar_incidencias,${Mapa.datos_usuario.id}"
                    val mStringRequest = StringRequest(Request.Method.GET, url,
                        Response.Listener { response ->
                            try {
                                // Any response containing "error" counts as a failure.
                                if(response.contains("error")){
                                    aviso(getText(R.string.aviso_no_se_pudo).toString())
                                    findViewById<ExpandableListView>(R.id.id_lista_avisos).collapseGroup(0)
                                }else{
                                    aviso(getText(R.string.aviso_si_se_pudo).toString())
                                    // This overwrites the label, including the count
                                    // procesa_informacion appended.
                                    findViewById<TextView>(R.id.textView8).text = "Listado de avisos (1000 / 0)"
                                    // The list is disabled after a reset and is not enabled again
                                    // anywhere in this class.
                                    findViewById<ExpandableListView>(R.id.id_lista_avisos).isEnabled=false
                                    findViewById<ExpandableListView>(R.id.id_lista_avisos).collapseGroup(0)
                                    findViewById<ExpandableListView>(R.id.id_lista_avisos).collapseGroup(1)
                                    findViewById<ExpandableListView>(R.id.id_lista_avisos).collapseGroup(2)
                                    findViewById<ExpandableListView>(R.id.id_lista_avisos).collapseGroup(3)
                                    findViewById<ExpandableListView>(R.id.id_lista_avisos).collapseGroup(4)
                                    findViewById<ExpandableListView>(R.id.id_lista_avisos).collapseGroup(5)

                                    // A new list: the first load may not have answered yet
                                    grupos = ArrayList()


                                    grupos.add("Desconexion ODB (0)" )
                                    grupos.add("Limite Velocidad (0)" )
                                    grupos.add("Interferencias Red (0)" )
                                    grupos.add("Conduccion Agresiva (0)")
                                    grupos.add("Badenes/Resaltos (0)" )
                                    grupos.add("Testigos Cuadro (0)" )
                                    grupos.add("Regimen Motor (0)" )

                                    // An empty map means BaseListas gets no child lists for any of
                                    // the seven labels.
                                    var tabla_datos = LinkedHashMap<String, List<String>>()

                                    expListAdapter = BaseListas(this@ListaAvisos, grupos, tabla_datos, 1)


                                    findViewById<ExpandableListView>(R.id.id_lista_avisos).setAdapter(expListAdapter)
                                }
                            } catch (e: Exception){
                                aviso(getText(R.string.aviso_no_se_pudo).toString())
                            }
                        },
                        Response.ErrorListener { aviso(getText(R.string.aviso_no_se_pudo).toString()) }
                    )

                    // Volley delivers the listener callbacks on the main thread, which is why the
                    // views are touched there directly.
                    queue.add(mStringRequest)
                } catch (e: Exception){}
            }
            .setNegativeButton("No") { dialog, which ->

            }
            .show()
    }



    /**
     * The caller must be in onCreate or later, since queue and the dialog need a live activity.
     */
    fun envia_comando_servidor_y_procesa(comando:String){

        // A local flag captured by both lambdas. Cancelling the dialog does not stop the request,
        // so the response handlers check this flag and ignore answers that arrive after a cancel.
        var cancelacion_prematura=0

        val url = "$SERVER$comando"


        val dialog = ProgressDialog(this)
        dialog.setMessage(getText(R.string.aviso_procesando))
        dialog.setIndeterminate(true)
        dialog.setCancelable(true)
        // Cancelling also closes the activity, so a late response finds the activity already
        // finishing.
        dialog.setOnCancelListener {
            cancelacion_prematura=1
            aviso(getText(R.string.aviso_calcelado).toString())
            finish()
        }
        dialog.show()


                val mStringRequest = StringRequest(Request.Method.GET, url,
                    Response.Listener<String> { response ->
                        try {
                            dialog.dismiss()
                            // Only the error answer: the list itself may hold "codigo_error".
                            if(response.startsWith("repuesta,error") && cancelacion_prematura==0){
                                // An error response still builds the seven groups, using an empty
                                // list; after a cancel it is not processed.
                                procesa_informacion("{lista:[]}")
                            }else{

                                if(cancelacion_prematura==0){

                                    // Strips the "lista_incidencias," prefix so the rest parses as
                                    // JSON.
                                    procesa_informacion(response.replace("lista_incidencias,",""))

                                }
                            }

                        } catch (e: Exception){
                            aviso("Error: No se han podido cargar los avisos")
                        }
                    },
                    Response.ErrorListener { error ->
                        dialog.dismiss()
                        // The network error message is shown only if the user has not cancelled.
                        if(cancelacion_prematura==0) aviso("Error: Compruebe el estado de la Red")
                    }
                )

                queue.add(mStringRequest)
    }


    /**
     * Linear search by id; an id with no matching car gives "", so its entry shows an empty name
     * between the separators.
     */
    fun busca_nombre(imei:String):String{

        for (coche in Mapa.datos_usuario.lista_coches.orEmpty()){
            if(coche.id_coche==imei){
                return coche.nombre
            }
        }
        return ""
    }

    /**
     * The Snackbar is anchored to the delete button, so that view must exist in
     * activity_lista_avisos.
     */
    fun aviso(txt:String){
        Snackbar.make(this.findViewById<Button>(R.id.id_boton_borrar_avisos), txt, Snackbar.LENGTH_LONG)
            .setAction("Action", null).show()
    }
}
