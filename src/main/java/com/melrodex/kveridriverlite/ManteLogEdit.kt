/*
 * Edits or creates one log entry. The entry name is the text of id_text_log_edit, and the
 * description is stored as the whole content of a file named with the Mapa.coche_id_seleccionado
 * prefix, then "log_", then that name. When opened with "id", "ano" and "mes" extras, it loads the
 * existing file from that year/month folder. guarda_entrada writes into the folder for the current
 * year and month name and ends with a result code that ManteLog uses to show a message and reload.
 */
package com.melrodex.kveridriverlite

import android.app.AlertDialog
import android.content.Intent
import android.icu.util.Calendar
import android.icu.util.TimeZone
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import java.io.File

class ManteLogEdit : AppCompatActivity() {

    val filename = "logs"
    var entrada=""
    var ano=""
    var mes=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mante_log_edit)
        title = getText(R.string.titulo_log)
        // Get the supportActionBar.
        val actionBar: ActionBar? = supportActionBar
        // Set the action bar back button to look like an up button
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // An empty entrada means a new entry, so both fields stay blank.
        entrada= intent.getStringExtra("id") ?: ""
        ano= intent.getStringExtra("ano") ?: ""
        mes= intent.getStringExtra("mes") ?: ""
        if (entrada!=""){
            findViewById<EditText>(R.id.id_text_log_edit).setText(entrada)
            //Obtenemos el texto
            val file=(File(getExternalFilesDir(""), "/" + ano + "/"+ mes+"/"+
                           Mapa.coche_id_seleccionado+"log_"+findViewById<EditText>(R.id.id_text_log_edit).text) )
            // The path is built from the name just placed in the field, so it matches the file
            // ManteLog listed; a missing file leaves the description blank.
            if (file.exists()) {
                findViewById<EditText>(R.id.id_text_log_edit_desc).setText(file.readText())
            }

        }
    }

    override fun onBackPressed() {
        // 27 is neither RESULT_OK nor RESULT_CANCELED, so ManteLog shows no message and does not
        // reload.
        setResult(27, Intent())
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResult(27, Intent())
                finish()
                return true
            }
            else ->
                return super.onOptionsItemSelected(item)

        }
    }

    fun guarda_entrada(v:View){
        // The folder always comes from the device's current date in the default time zone; e.g. a
        // save in June goes to /<year>/Junio.
        val cal = Calendar.getInstance(TimeZone.getDefault())
        var year=cal.get(Calendar.YEAR)
        var month=dame_mes(cal.get(Calendar.MONTH))
        val file = File(getExternalFilesDir(""), "/"+year+"/"+month)
        // mkdirs creates the year and month folders if they are missing, so the write below has a
        // parent folder.
        file.mkdirs()
        // An empty name is refused with a dialog, and the activity stays open.
        if (findViewById<EditText>(R.id.id_text_log_edit).text.toString()!="") {
             try {
                 var desc=""
                 if (findViewById<EditText>(R.id.id_text_log_edit_desc).text.toString()==""){
                     // An empty description is stored as "Sin descripcion", so the file always has
                     // content.
                     desc="Sin descripcion"
                  }else{
                     desc=findViewById<EditText>(R.id.id_text_log_edit_desc).text.toString()
                 }
                 // writeText replaces any existing content, so saving a name that already exists
                 // in the same month overwrites it.
                 File(getExternalFilesDir(""), "/" + year + "/"+month+"/"+
                        Mapa.coche_id_seleccionado+"log_"+findViewById<EditText>(R.id.id_text_log_edit).text).writeText(desc)
                setResult(RESULT_OK, Intent())
                finish()
            } catch (e: Exception) {
                // Any exception while writing ends the activity with RESULT_CANCELED, which
                // ManteLog reports.
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
         }else{
            mensaje("Tiene que indicar un texto de descripcion")
         }
    }

    fun mensaje (s: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        //Define el titulo. Puede ser string o entero(id de recurso)
        builder.setTitle("Aviso")
        //Define el aviso en si
        builder.setMessage(s)
        builder.setIcon(R.drawable.ic_action_warning)
        builder.show()
    }

    fun aviso (txt: String){
        Snackbar.make(findViewById<EditText>(R.id.id_text_log_edit), txt, Snackbar.LENGTH_LONG)
            .setAction("Action", null).show()
    }

    /**
     * Maps the zero-based Calendar.MONTH value to the Spanish month names used as folder names;
     * e.g. 2 gives "Marzo", and any value outside 0..11 gives an empty string.
     */
    fun dame_mes(mes:Int):String{
        var txt=""
        when (mes) {
            0 -> txt="Enero"
            1 -> txt="Febrero"
            2 -> txt="Marzo"
            3 -> txt="Abril"
            4 -> txt="Mayo"
            5 -> txt="Junio"
            6 -> txt="Julio"
            7 -> txt="Agosto"
            8 -> txt="Septiembre"
            9 -> txt="Octubre"
            10 -> txt="Noviembre"
            11 -> txt="Diciembre"
        }
    return txt
    }



}
