/*
 * Signs the user in by sending the typed name and password to a server in one Volley GET request
 * and parsing a comma-separated reply. On success it stores the credentials in the "prefss"
 * preferences and opens Mapa with the raw reply, name and password as extras. The switch saves
 * "sino" as "si" or "no", and on the next start "si" refills both fields from the stored
 * credentials. The queue is created in onCreate and must exist before envia_datos is called.
 */
package com.melrodex.kveridriverlite

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

class Login : AppCompatActivity() {
    /**
     * The name and password are appended after the comma. For example, "ana" and "a b" give
     * data=identificate,ana,a%20b. Uri.encode turns a comma into %2C, so input cannot add
     * reply-style fields to the query.
     */
    val COMANDO = "http://server.example:7001?data=identificate,"
    lateinit var nombre: EditText
    lateinit var pass: EditText
    lateinit var boton: Button
    lateinit var progreso: ProgressBar
    lateinit var texto_resultado: TextView
    lateinit var botonauto: Switch
    lateinit var queue: RequestQueue


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar!!.hide()
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        nombre = findViewById(R.id.id_usu)
        pass = findViewById(R.id.id_pass)
        boton = findViewById(R.id.id_boton_go)
        progreso = findViewById(R.id.id_progreso)
        texto_resultado = findViewById(R.id.id_texto_resultado)
        botonauto = findViewById(R.id.id_auto_entrada)
        queue = Volley.newRequestQueue(this)
        progreso.visibility = View.GONE
        val prefs = getSharedPreferences("prefss", Context.MODE_PRIVATE)
        // A missing "sino" key defaults to "no", so the fields are filled only after the switch
        // has been turned on.
        if (prefs.getString("sino", "no") == "si") {
            botonauto.isChecked = true
            nombre.setText(prefs.getString("auto_usu", ""))
            pass.setText(prefs.getString("auto_pass", ""))
        }
    }

    fun pulsarboton(vista: View?) {
        progreso.visibility = View.VISIBLE
        texto_resultado.text = ""
        envia_datos(nombre.text.toString(), pass.text.toString())
    }

    fun pulsarauto(vista: View?) {
        val prefs = getSharedPreferences("prefss", Context.MODE_PRIVATE)
        if (botonauto.isChecked) {
            // commit writes the value synchronously before returning.
            prefs.edit().putString("sino", "si").commit()
        } else {
            prefs.edit().putString("sino", "no").commit()
        }
    }

    fun envia_datos(nom: String, pass: String) {
        val stringRequest = StringRequest(Request.Method.GET, COMANDO + Uri.encode(nom) + "," + Uri.encode(pass),
            Response.Listener { response ->
                try {
                    Log.d("DDD", response)
                    progreso.visibility = View.GONE
                    // The reply needs at least two fields, the first exactly "repuesta" and the
                    // second anything but "error". "repuesta,error" and "ok" both fail;
                    // "repuesta,7" passes.
                    val ss = response.split(",").toTypedArray()
                    if (ss.size >= 2) {
                        if (ss[0] == "repuesta" && ss[1] != "error") {
                            // The credentials are saved on every successful login, whatever the
                            // switch says. The switch only controls whether they are refilled.
                            getSharedPreferences("prefss", Context.MODE_PRIVATE).edit()
                                .putString("auto_usu", nom).putString("auto_pass", pass).commit()
                            val intent = Intent(this@Login, Mapa::class.java)
                            intent.putExtra("datos_login", response)
                            intent.putExtra("nombre", nom)
                            intent.putExtra("pass", pass)
                            startActivity(intent)
                            // Finishing removes Login from the back stack, so going back from Mapa
                            // does not return here.
                            finish()
                        } else {
                            texto_resultado.text =
                                "Error: Compruebe su nombre de usuario y contraseña"
                        }
                    } else {
                        texto_resultado.text = "Error: Compruebe su nombre de usuario y contraseña"
                    }
                } catch (e: Exception) {
                    texto_resultado.text = "Error: Compruebe el estado de la Red"
                }
            },
            Response.ErrorListener {
                progreso.visibility = View.GONE
                texto_resultado.text = "Error: Compruebe el estado de la Red"
            })
        queue.add(stringRequest)
    }
}
