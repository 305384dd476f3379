/*
 * Shows one message's text: onCreate URL-decodes the "txt" extra as UTF-8 into the text view, and
 * both Back and the action bar's Up arrow only finish the activity.
 */
package com.melrodex.kveridriverlite

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.net.URLDecoder

// Texto de un mensaje; llega codificado como URL, igual que los títulos
class ContenidoMensaje : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contenido_mensaje)
        setTitle(getText(R.string.titulo_mensaje))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra becomes an empty string, so decode never receives null and the view is
        // left blank.
        findViewById<TextView>(R.id.id_texto_mensaje).text =
            URLDecoder.decode(intent.getStringExtra("txt") ?: "", "utf-8")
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
