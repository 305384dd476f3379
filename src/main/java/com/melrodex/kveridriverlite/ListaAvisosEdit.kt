/*
 * Adds a warning entry for the currently selected vehicle to a string kept in SharedPreferences.
 * guarda_aviso first checks that both text fields are filled in. It then builds one
 * comma-separated record and appends it to the records already stored under
 * Mapa.coche_id_seleccionado plus "data", using "@@" as the separator, and closes the screen. The
 * back button and the action-bar home button both just finish the activity.
 */
package com.melrodex.kveridriverlite

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity

class ListaAvisosEdit : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_avisos_edit)
        setTitle(getText(R.string.titulo_edit_avisos))

        val actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true)
        }

    }

    override fun onBackPressed() {
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    fun guarda_aviso(v: View){
        // Uses the non-short-circuit or, so both fields are always read. If either is empty, a
        // dialog is shown and nothing is stored.
        if ((findViewById<EditText>(R.id.id_text_edit_avisos).getText().toString().equals("")) or (findViewById<EditText>(R.id.id_text_edit_avisos_km).getText().toString().equals(""))){
            AlertDialog.Builder(this).setTitle(getText(R.string.sms_aviso_nueva_aviso)).setMessage(getText(R.string.sms_dialogo_nuevo_aviso)).show()
        }else{
            val preferencias =
            this.getSharedPreferences("pref_lista_aviso", Context.MODE_PRIVATE)
            // The default "" marks a vehicle with no saved warnings yet. That decides whether the
            // new record is appended after "@@" or stored on its own.
            val listas = preferencias.getString(Mapa.coche_id_seleccionado + "data", "")
            if (listas != "") {
                val editor = preferencias.edit()
                // Each record has five fields: text, km, a constant 1, Mapa.kms.odb divided by
                // 1000, and a constant 0. Text that contains a comma or "@@" would add extra
                // separators to the stored string.
                val nuevo: StringBuilder = StringBuilder()
                nuevo.append(findViewById<EditText>(R.id.id_text_edit_avisos).getText().toString())
                nuevo.append(",")
                nuevo.append(findViewById<EditText>(R.id.id_text_edit_avisos_km).getText().toString())
                nuevo.append(",")
                nuevo.append("1")
                nuevo.append(",")
                nuevo.append(Mapa.kms.odb / 1000)
                nuevo.append(",")
                nuevo.append("0")
                // commit() writes synchronously, so the new list is saved before finish() closes
                // the screen.
                editor.putString(Mapa.coche_id_seleccionado + "data", listas+"@@"+ nuevo).commit()

            } else {
                val editor = preferencias.edit()
                val nuevo: StringBuilder = StringBuilder()
                nuevo.append(findViewById<EditText>(R.id.id_text_edit_avisos).getText().toString())
                nuevo.append(",")
                nuevo.append(findViewById<EditText>(R.id.id_text_edit_avisos_km).getText().toString())
                nuevo.append(",")
                nuevo.append("1")
                nuevo.append(",")
                nuevo.append(Mapa.kms.odb / 1000)
                nuevo.append(",")
                nuevo.append("0")

                editor.putString(Mapa.coche_id_seleccionado+"data", nuevo.toString()).commit()
            }
            finish()
        }

    }
}
