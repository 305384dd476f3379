/*
 * Checks in the background whether the car has covered enough kilometres to trigger any stored
 * maintenance alert. doWork calls comprueba_km, which fetches the car's parameters over HTTP with
 * Volley. It takes the total distance from the "ODB_IO" list through busca_elemento, or falls back
 * to a locally stored odometer reading. Each saved alert that is due is shown through notificacion
 * and restarted from the current kilometres, the others get their running distance refreshed, and
 * the list is written back.
 */
package com.melrodex.kveridriverlite

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONArray
import org.json.JSONObject
import java.util.Random

class TareaNotificaciones(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * Returns success once the request is queued, because the response is handled later in
     * Volley's callback and its outcome never changes this result.
     */
    override fun doWork(): Result {
        //kilometros coche
        comprueba_km()
        //SUCESS
        return Result.success()
    }

   // Comprueba los kilometros del coche y lanza los avisos que se cumplen
    fun comprueba_km(){
        val queue = Volley.newRequestQueue(applicationContext)
        // Only one request is added, so the queue shuts down as soon as it finishes, whether it
        // succeeded or failed.
        queue.addRequestFinishedListener<String> { queue.stop() }
        var kmNuevos=0;
        //extraer distancia recorrida
        // Request a string response from the provided URL.
        val sharedPref = applicationContext.getSharedPreferences("pref_id_coche", Context.MODE_PRIVATE)
        // Falls back to "0" when no car id is stored, and that value is sent to the server as is.
        val id = sharedPref.getString("id_coche", "0")
        Log.d("CACA", "$id")
        //obtener todos los valores del coche
        val url = "http://server.example:7001?data=paramcoche,$id"
        val stringRequest = StringRequest(Request.Method.GET, url,
            { response ->
                Log.d("CACA2",response)
                try {
                    // The "lista_param," prefix must be removed before the text parses as JSON. A
                    // missing "ODB_IO" array throws and is swallowed by the outer catch, so
                    // nothing is saved.
                    val json_variables =  JSONObject(response.replace("lista_param,",""))
                    val variable_km = busca_elemento(json_variables.getJSONArray("ODB_IO"),"distancia_total_recorrida")
                    if(variable_km.getInt("valor")!=-9999) {
                        // Converts metres to whole kilometres by integer division, so 60500400
                        // becomes 60500.
                        kmNuevos = variable_km.getInt("valor") / 1000
                        Log.d("CACA2","leo del server")
                    }else{
                        val sharedPref = applicationContext.getSharedPreferences("prefss", Context.MODE_PRIVATE)
                        val kilometros = sharedPref.getString("odb", "0")
                        // A non-numeric "odb" value throws here and ends the callback before the
                        // alert list is touched.
                        kmNuevos = Integer.parseInt(kilometros!!)/1000
                        Log.d("CACA2","leo local")

                    }

                    //leer kilometros
                    //Cargo los datos de los kilometros
                    val sharedPref = applicationContext.getSharedPreferences("pref_lista_aviso", Context.MODE_PRIVATE)
                    val json_kilometros = sharedPref.getString("data", "")
                    // Alerts are stored as one string separated by "@@", and the leading and
                    // trailing separators leave empty pieces that are skipped.
                    val listado_aviso = json_kilometros!!.split("@@").toMutableList()
                    listado_aviso.forEachIndexed { num,linea ->
                        if(linea!=""){
                            try {
                                //separamos el texto; el quinto campo tiene que ser numerico
                                Integer.parseInt(linea.split(",")[4])
                                var km_avisar = Integer.parseInt(linea.split(",")[3])
                                var km_intervalo = Integer.parseInt(linea.split(",")[1])
                                var lanzar = Integer.parseInt(linea.split(",")[2])
                                Log.d("CACA2","Nuevos--"+kmNuevos)
                                Log.d("CACA2", "Leidos--" + km_avisar)
                                Log.d("CACA2","RESTAS--->Intervalo:"+km_intervalo+"/Resta"+(kmNuevos -km_avisar))
                                // The fields are text, interval, enabled flag, kilometres at the
                                // last alert and distance since then. With
                                // "Aceite,10000,1,50000,0" at 60500 km, the difference of 10500
                                // reaches 10000, so the alert fires.
                                if(lanzar==1 && ((kmNuevos -km_avisar)>=km_intervalo)){
                                    Log.d("CACA2","OK SE CUMPLE")
                                    //notificar
                                    notificacion(linea.split(",")[0],0)
                                    // Resets the baseline to the current reading and the running
                                    // distance to 0, giving "Aceite,10000,1,60500,0".
                                    listado_aviso[num]= linea.split(",")[0]+","+linea.split(",")[1]+","+linea.split(",")[2]+","+kmNuevos+","+"0"
                                }else{
                                    Log.d("CACA2","NO SE CUMPLE")
                                    // Keeps the baseline and stores the distance covered since it,
                                    // which is 3000 at 53000 km.
                                    listado_aviso[num]= linea.split(",")[0]+","+linea.split(",")[1]+","+linea.split(",")[2]+","+linea.split(",")[3]+","+(kmNuevos -km_avisar)
                                }
                            }catch (e: java.lang.Exception) {
                                Log.d("CACA","FALLO-->"+e)

                                //No ha salido bien ..
                            }

                        }
                    }
                    //guardar el elemento
                    var devolver =""
                    listado_aviso.forEachIndexed { num,linea ->
                        if(linea!="")
                            // Wrapping each line gives "@@a@@@@b@@", which the replace below
                            // collapses to "@@a@@b@@".
                            devolver = devolver+"@@"+linea+"@@"
                    }
                    sharedPref.edit().putString("data",devolver.replace("@@@@","@@")).commit()
                    val trozos = response.split(",").toTypedArray()
                    if (trozos.size >= 2 && trozos[0] == "repuesta" && trozos[1] == "error") {

                    }
                }catch (E:java.lang.Exception){}
            },
            {})
        queue.add(stringRequest)





    }

    /**
     * Returns the first object whose "id" matches. If nothing matches, or the lookup throws, it
     * returns {valor:-9999}, the marker that comprueba_km checks for.
     */
    fun busca_elemento(tabla:JSONArray?, id:String):JSONObject{
        try {
            for (i in 0..(tabla!!.length() - 1)) {
                if (tabla.getJSONObject(i).getString("id").equals(id)) {
                    return tabla.getJSONObject(i)
                }
            }
            return JSONObject("{valor:-9999}")
        }catch (E:java.lang.Exception){
            return JSONObject("{valor:-9999}")
        }
    }

    fun notificacion(texto: String,numero:Int){
        // A random id in 0..999 lets several alerts show at once, but two alerts that draw the
        // same id replace each other.
        val NOTIFICATION_ID = Random().nextInt(1000)
        val CHANNEL_ID = "melrodex.veridriver"
        var builder : Notification.Builder?= null
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android O a notification needs a channel, so one is registered under a fixed id
        // with the alert text as its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID,texto, NotificationManager.IMPORTANCE_HIGH)
            channel.enableLights(true)
            channel.lightColor = Color.GREEN
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
            channel.setShowBadge(true)
            builder = Notification.Builder(applicationContext,CHANNEL_ID)
                .setContentTitle("Aviso")
                .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                .setSmallIcon(R.drawable.coche)
                .setContentText(texto)
                .setNumber(numero);

        } else {
            builder = Notification.Builder(applicationContext)
                .setContentTitle("Aviso")
                .setSmallIcon(R.drawable.coche)
                .setContentText(texto)
                .setNumber(numero);
        }

        notificationManager.notify(NOTIFICATION_ID, builder.build())


    }
}
