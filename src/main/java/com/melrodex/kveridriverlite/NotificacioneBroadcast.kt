/*
 * Checks, on each broadcast, every connected car's distance against its saved maintenance
 * reminders and posts a notification for each reminder whose kilometre interval has been reached.
 * onReceive hands the broadcast's pending result to comprueba_km, which sends one GET per car id.
 * Each response is searched for the total distance with busca_elemento, with a locally stored
 * reading as fallback. That car's reminder records in "pref_lista_aviso" are then checked,
 * rewritten and saved, and notificacion posts the matching alerts. The pending result is finished
 * only after every car's request has completed.
 */
package com.melrodex.kveridriverlite

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Random

class NotificacioneBroadcast : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?)
    {
        comprueba_km(context, goAsync())
    }

    /**
     * Requests run asynchronously. The reading and rewriting of preferences happens in each
     * callback, after onReceive has returned; goAsync keeps the broadcast alive until the last
     * car's answer has been handled, and then the queue is stopped.
     */
    fun comprueba_km(context: Context?, pendiente: PendingResult?) {

        val queue = Volley.newRequestQueue(context)
        // Shared by all callbacks; each response overwrites it with its own car's kilometres
        // before reading it, which holds because Volley delivers responses one at a time on the
        // main thread.
        var nuevos = 0
        // LEEMOS LOS ID DE LOS COCHES CONECTADOS
        var prefs: SharedPreferences = context!!.getSharedPreferences("pref_id_coche", Context.MODE_PRIVATE)
        // Ids are a comma-separated list; with nothing stored the default "0" still yields one
        // request, for car "0".
        val ids = prefs.getString("id_coche", "0")
        val partes = ids?.split(",")
        var restantes = partes?.size ?: 0
        // Volley calls this listener once per finished request, failed or not, so the queue stops
        // and the broadcast is released only after the last car's request ends.
        queue.addRequestFinishedListener<String> { if (--restantes == 0) { queue.stop(); pendiente?.finish() } }

        for (coche in partes ?: emptyList())
        {
            var url ="http://server.example:7001?data=paramcoche,"+coche
            val stringRequest = StringRequest(Request.Method.GET, url, Response.Listener<String> {
                    response ->

                Log.d("CACA2",response)

                try {

                    // The server prefixes the JSON with "lista_param,", which is removed before
                    // parsing; a parse failure or a missing "ODB_IO" array jumps to the outer
                    // catch and leaves this car's reminders untouched.
                    val json = JSONObject(response.replace("lista_param,",""))
                    val tabla_ODB = json.getJSONArray("ODB_IO")
                    var distancia = busca_elemento(tabla_ODB, "distancia_total_recorrida")
                    var km_server = 0


                    // -9999 is what busca_elemento returns when the field is absent, so the
                    // car's locally stored "odb" value is used instead.
                    if (distancia.getInt("valor") != -9999) {
                        // Integer division drops the remainder, e.g. 125500900 gives 125500, the
                        // unit the reminder intervals are compared in.
                        km_server = distancia.getInt("valor")/1000
                        nuevos = km_server
                        Log.d("CACA2","leo del server")

                    } else {
                        val prefs_km = context.getSharedPreferences("prefss", Context.MODE_PRIVATE)
                        val odb_local = prefs_km.getString("odb"+coche, "0")!!
                        // toInt throws on a non-numeric stored value, which the outer catch logs.
                        nuevos = odb_local.toInt() / 1000
                        Log.d("CACA2","leo local")
                    }
                    val prefs = context.getSharedPreferences("pref_lista_aviso", Context.MODE_PRIVATE)
                    var lista = prefs.getString(coche+"data", "")
                    // The stored list begins and ends with "@@", so splitting yields empty entries
                    // at both ends, which the loop skips.
                    val registros = lista!!.split("@@").toMutableList()

                    var contador=0
                    for (kf in registros)
                    {

                        if (kf!="")
                        {

                            try {

                                // Fields are text, interval, state, reading at last notice, and
                                // distance since; a record with fewer than five fields throws here
                                // and is kept unchanged.
                                var pasada = kf.split(",")[4].toInt()
                                var leidos = kf.split(",")[3].toInt()
                                var km = kf.split(",")[1].toInt()
                                var estado = kf.split(",")[2].toInt()
                                Log.d("CACA2","Nuevos--"+nuevos)
                                Log.d("CACA2","Leidos--"+leidos)
                                Log.d("CACA2","RESTAS--->Intervalo:"+km+"/Resta"+(nuevos-leidos))


                                // E.g. record "Aceite,5000,1,120000,0" with nuevos 125500: 5500 >=
                                // 5000 and state 1, so "Aceite" is notified and the record becomes
                                // "Aceite,5000,1,125500,0"; with nuevos 123000 it becomes
                                // "Aceite,5000,1,120000,3000". A state other than 1 never
                                // notifies.
                                if ((nuevos-leidos)>=km && estado==1)
                                {
                                    Log.d("CACA2","OK SE CUMPLE")
                                    notificacion(kf.split(",")[0],0,context)
                                    // Resetting the baseline to the current reading means the next
                                    // notice needs another full interval; any fields beyond the
                                    // fifth are dropped.
                                    registros[contador] = kf.split(",")[0]+","+kf.split(",")[1]+ ","+kf.split(",")[2]+","+nuevos.toString()+","+"0"
                                }
                                else
                                {
                                    Log.d("CACA2","NO SE CUMPLE")
                                    // Only the distance-since field is refreshed, so the baseline
                                    // keeps its value until a notice fires.
                                    registros[contador] = kf.split(",")[0]+","+kf.split(",")[1]+ ","+kf.split(",")[2]+","+kf.split(",")[3]+","+(nuevos-leidos).toString()
                                }
                            }
                            catch (e:java.lang.Exception)
                            {
                                Log.d("CACA","FALLO-->"+e)
                            }


                        }

                        // Counts empty entries too, so contador stays aligned with the index in
                        // registros.
                        contador++

                    }

                    lista=""
                    for (x in registros)
                    {
                        if (x!="")
                        {
                            // Wrapping and then collapsing "@@@@" turns e.g. ["", "a", "b", ""]
                            // into "@@a@@@@b@@" and then "@@a@@b@@", the form the split above
                            // expects.
                            lista = lista+ "@@"+x+"@@"
                        }
                    }

                    // commit writes synchronously before this callback returns, and so before the
                    // finished listener can release the broadcast.
                    prefs.edit().putString(coche+"data", lista.replace("@@@@","@@")).commit()

                    val v = response.split(",").toTypedArray()
                    if (v.size >= 2 && v[0] == "repuesta") {
                        if (v[1] == "error") {


                        }

                    }

                }
                catch (e: Exception)
                {
                    Log.d("CACA","FALLO-->"+e)
                }
            }, Response.ErrorListener {  })
            queue.add(stringRequest)

        }

    }

    /**
     * Returns the first child whose "id" matches; a null array or a child lacking "id" throws
     * inside the try and ends the search early with the -9999 object.
     */
    @Throws(JSONException::class)
    fun busca_elemento(tabla: JSONArray?, id: String): JSONObject { //Busca entre los hijos del JSONArray el objeto con ese id.
        //Si no está, devuelve {valor:-9999}.
        try {
            for (i in 0 until tabla!!.length()) {
                val hijo = tabla.getJSONObject(i)
                if (hijo.getString("id") == id) {
                    return tabla.getJSONObject(i)
                }
            }
        } catch (e: Exception) {
            return JSONObject("{valor:-9999}")
        }
        return JSONObject("{valor:-9999}")
    }

    public fun notificacion(texto: String, numero: Int, context: Context?)
    {
        // Casting a null result throws, so a null context fails here before anything is posted.
        var notificationManager: NotificationManager =
            context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var builder = if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            var NOTIFICATION_CHANNEL_ID="melrodex.veridriver"
            // The channel is registered on every call with texto as its name; re-creating an
            // existing id updates its name, so the channel shows the latest reminder text.
            var  channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, texto,
                NotificationManager.IMPORTANCE_HIGH)
            // Configure the notification channel.
            channel.enableLights(true)
            channel.setLightColor(Color.GREEN)

            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
            channel.setShowBadge(true)
            Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("Aviso")
                .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                .setSmallIcon(R.drawable.coche)
                .setContentText(texto)
                .setNumber(numero)
        } else
        {
            Notification.Builder(context)
                .setContentTitle("Aviso")
                .setSmallIcon(R.drawable.coche)
                .setContentText(texto)
                .setNumber(numero)
        }
        // A random id in 0..999 keeps successive notices from replacing each other, except when
        // two draws collide.
        notificationManager.notify(Random().nextInt(1000), builder.build())

    }

}
