/*
 * Lets the user edit account settings (email, speed limit, password, notification switch) and
 * per-car settings (fuel type and km count) for the user and car named in the launching intent.
 * onCreate fills the fields from the intent extras and from the "prefss" shared preferences, then
 * attaches listeners that raise one flag per field on any edit. Leaving through the up arrow or
 * the back key finishes at once when no flag is raised. Otherwise a dialog offers to save: the
 * account changes go to the server as GET commands, the car settings are written locally, and the
 * notification state is returned to the caller.
 */
package com.melrodex.kveridriverlite

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

class Preferencias : AppCompatActivity() {
    lateinit var queue: RequestQueue
    /**
     * Base URL that each command string is appended to directly, with no separator added here.
     */
    val SERVER = Mapa.SERVER
    /**
     * Set from the "id" extra in onCreate, defaulting to "0", and placed as the second
     * comma-separated field of every server command.
     */
    lateinit var id: String
    // Flags set to 1 when the corresponding field has been edited
    var modificacionesc = 0;var modificacionesv = 0;var modificacionesp = 0;var modificacionescoche = 0;var modificacioneskm = 0;var modificacionesn = 0
    /**
     * Suffix that makes the fuel-type, km and odb preference keys specific to this car; for
     * example, "km" plus id "7" gives the key "km7".
     */
    var id_coche=""
    var nombre_coche=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferencias)
        nombre_coche=intent.getStringExtra("nombre_coche") ?: ""
        title=getText(R.string.preferencias).toString()+" - "+nombre_coche
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        id_coche=intent.getStringExtra("id_coche") ?: ""
        findViewById<EditText>(R.id.id_nom_usuario).setText(intent.getStringExtra("nombre") ?: "")
        findViewById<EditText>(R.id.id_correo).setText(intent.getStringExtra("correo") ?: "")
        findViewById<EditText>(R.id.id_limite_velc).setText(intent.getStringExtra("limite") ?: "")
        // The old password is shown with the prefix "Anterior: " in a field that has no watcher,
        // so it never counts as a change; the new password is typed into id_pass_usuario.
        findViewById<EditText>(R.id.id_pass_anterior).setText("Anterior: " + (intent.getStringExtra("pass") ?: ""))
        // The switch is on only for the exact string "1"; a missing extra falls back to "0" and
        // leaves it off.
        findViewById<Switch>(R.id.id_boton_activar_avisos).isChecked = (intent.getStringExtra("noti") ?: "0") == "1"
        id = intent.getStringExtra("id") ?: "0"
        carga_preferencias_local()
        // Must exist before guarda_preferencias_servidor runs, which in this class happens only
        // from the save dialog.
        queue = Volley.newRequestQueue(this)
        // Listeners are attached only after every field has been filled, so the setText and
        // isChecked calls above do not raise the modification flags.
        detectar_modificaciones()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Same check as onBackPressed, so the up arrow and the back key both lead either
                // to the dialog or to a direct close.
                if (modificacioneskm == 1 || modificacionescoche == 1 || modificacionesv == 1 || modificacionesc == 1 || modificacionesp == 1 || modificacionesn == 1) {
                    muestra_mensaje_advertencia()
                } else {
                    finish()}
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun carga_preferencias_local(){
        Log.d("CACA2","IDENTIFICADOR"+id_coche)
        val prefs=getSharedPreferences("prefss", Context.MODE_PRIVATE)
        // With no stored value the car counts as "gas"; any stored value other than "gas" selects
        // diesel.
        if(prefs.getString("tipocoche"+id_coche,"gas")=="gas"){
            findViewById<RadioButton>(R.id.id_radio_gas).isChecked=true
            findViewById<RadioButton>(R.id.id_radio_diesel).isChecked=false
        }else{
            findViewById<RadioButton>(R.id.id_radio_diesel).isChecked=true
            findViewById<RadioButton>(R.id.id_radio_gas).isChecked=false
        }
        // The km figure is stored as text and shows "0" when nothing has been saved for this car.
        findViewById<EditText>(R.id.id_texto_prefs_km).setText(prefs.getString("km"+id_coche,"0"))
    }

    fun detectar_modificaciones(){
        findViewById<EditText>(R.id.id_texto_prefs_km).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) { }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Fires on any text change, even one that restores the original text, so the flag only
            // means the field was touched.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                modificacioneskm=1
            }
        })
        // Fires when the checked radio button changes; the initial check was set before this
        // listener existed.
        findViewById<RadioGroup>(R.id.id_radio_grupo).setOnCheckedChangeListener { group, checkedId ->
            modificacionescoche=1
        }
        findViewById<Switch>(R.id.id_boton_activar_avisos).setOnCheckedChangeListener { boton, activado ->
            modificacionesn=1
        }
        findViewById<EditText>(R.id.id_correo).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) { }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                modificacionesc=1
            }
        })
        findViewById<EditText>(R.id.id_limite_velc).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) { }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                modificacionesv=1
            }
        })
        findViewById<EditText>(R.id.id_pass_usuario).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) { }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                modificacionesp=1
            }
        })
    }

    /**
     * Writes only the settings whose flags are raised, each with commit(), which writes
     * synchronously before finish() runs.
     */
    fun guarda_preferencias_local(){
        val prefs=getSharedPreferences("prefss", Context.MODE_PRIVATE)
        if(modificacionescoche==1){
            if(findViewById<RadioButton>(R.id.id_radio_diesel).isChecked){
                prefs.edit().putString("tipocoche"+id_coche,"diesel").commit()
            }else{
                prefs.edit().putString("tipocoche"+id_coche,"gas").commit()
            }
        }
        // Only a whole number is kept; an empty or unreadable field leaves the stored km as they were
        if(modificacioneskm==1 && findViewById<EditText>(R.id.id_texto_prefs_km).text.toString().toIntOrNull() != null){
            // Example: typing "12500" stores "12500" under "km"+id_coche, stores the current
            // Mapa.kms.odb beside it under "odb"+id_coche, and sets Mapa.kms.usuario to 12500.
            prefs.edit().putString("km"+id_coche, findViewById<EditText>(R.id.id_texto_prefs_km).text.toString()).commit()
            prefs.edit().putString("odb"+id_coche, Mapa.kms.odb.toString()).commit()
            Mapa.kms.usuario= Integer.parseInt(findViewById<EditText>(R.id.id_texto_prefs_km).text.toString())
        }
    }


    override fun onBackPressed() {
        if (modificacionescoche == 1 || modificacioneskm == 1 || modificacionesv == 1 || modificacionesc == 1 || modificacionesp == 1 || modificacionesn == 1) {
            muestra_mensaje_advertencia()
        } else {
            finish()
        }
    }

    /**
     * Each changed field becomes its own request, and the requests do not depend on one another,
     * so some may succeed while others fail.
     */
    fun guarda_preferencias_servidor(){
        // The user's copy in Mapa changes only once the server has taken the new value; typed
        // text goes URL-encoded, so commas and reserved characters stay inside their field
        if(modificacionesv==1){
            val limite = findViewById<EditText>(R.id.id_limite_velc).text.toString()
            envia_comando_servidor("set_vel," + id + "," + limite) { Mapa.datos_usuario.limite_velocidad = limite }
        }
        if(modificacionesc==1){
            val correo = findViewById<EditText>(R.id.id_correo).text.toString()
            envia_comando_servidor("set_mail," + id + "," + Uri.encode(correo)) { Mapa.datos_usuario.correo = correo }
        }
        if(modificacionesp==1){
            val pass = findViewById<EditText>(R.id.id_pass_usuario).text.toString()
            envia_comando_servidor("update_usuarios," + id + "," + Uri.encode(pass) + "," + Uri.encode(findViewById<EditText>(R.id.id_nom_usuario).text.toString())) { Mapa.datos_usuario.pass = pass }
        }
        // Unlike the other settings, the notification state is sent on every save whatever
        // modificacionesn holds, and the same "1" or "0" is handed back to the caller.
        var act="0"
        if (findViewById<Switch>(R.id.id_boton_activar_avisos).isChecked) {
            envia_comando_servidor("set_noti,$id,1")
            act="1"
        } else {
            envia_comando_servidor("set_noti,$id,0")
        }


            // The caller receives RESULT_OK with "result" only on this save path; the discard
            // button finishes without calling setResult.
            val data = Intent()
            data.putExtra("result", act)
            setResult(Activity.RESULT_OK, data)
        }



    /**
     * Builds the GET URL as SERVER plus the comma-separated command and runs confirmado only when
     * the response passes the check below; the default confirmado does nothing.
     */
    fun envia_comando_servidor(comando: String, confirmado: () -> Unit = {}) {
        val url = SERVER + comando
        val stringRequest = StringRequest(Request.Method.GET, url,
                Response.Listener { response ->
                    try {
                        // Any occurrence of "error" in the body, matched case-sensitively, counts
                        // as a failure and shows the toast; an exception thrown by confirmado is
                        // caught and dropped without a toast.
                        if (!response.contains("error")) {
                            confirmado()
                        } else aviso_fallo_servidor()
                    } catch (ex: Exception) {
                    }
                },
                Response.ErrorListener { error -> aviso_fallo_servidor() })
        // The request is queued and answered asynchronously, by which time the activity has
        // usually already finished.
        queue.add(stringRequest)
    }

    // The screen has closed by the time the answer comes, so a failure is told in a toast
    fun aviso_fallo_servidor() {
        Toast.makeText(applicationContext, "Error: No se han podido guardar los cambios en el servidor", Toast.LENGTH_LONG).show()
    }

    /**
     * Shown only when at least one flag is raised. Accepting saves to the server first, which also
     * sets the activity result, then saves locally and closes; cancelling closes without saving
     * anything.
     */
    fun muestra_mensaje_advertencia() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Aviso")
        builder.setMessage("Se han producido modificaciones, ¿Desea guardar los cambios?")
        builder.setIcon(R.drawable.ic_action_warning)
        builder.setPositiveButton(getText(R.string.aceptar)) { dialog, which ->
            guarda_preferencias_servidor()
            guarda_preferencias_local()
            finish()
        }
        builder.setNegativeButton(getText(R.string.cancelar)) { dialog, which ->
            dialog.cancel()
            finish()
        }
        builder.show()
    }
}
