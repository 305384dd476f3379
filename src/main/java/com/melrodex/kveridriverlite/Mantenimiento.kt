/*
 * Maintenance hub for the selected car: it shows the kilometre count from Mapa's shared kms
 * object, and its two buttons open the notices screen (ManteAvisos) and the log screen (ManteLog);
 * Back and Up only finish it.
 */
package com.melrodex.kveridriverlite

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

// Kilómetros del coche seleccionado y acceso a sus avisos y a su registro
class Mantenimiento : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mantenimiento)
        title = getText(R.string.titulo_mantenimiento)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Read once in onCreate, so the label does not change while the screen stays open; with
        // 152 in Mapa.kms.usuario it reads "152 Km".
        findViewById<TextView>(R.id.id_titulo_km_totales).text = "${Mapa.kms.usuario} Km"
        findViewById<Button>(R.id.id_boton2_avisos).setOnClickListener {
            startActivity(Intent(this, ManteAvisos::class.java))
        }
        findViewById<Button>(R.id.id_boton_mante).setOnClickListener {
            startActivity(Intent(this, ManteLog::class.java))
        }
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
}
