/*
 * Lists the names of the waypoints held in Mapa's shared user data, read once in onCreate into a
 * simple ArrayAdapter; Back and Up both finish the screen.
 */
package com.melrodex.kveridriverlite

import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity

// Nombres de los puntos de paso del usuario
class ListaPasos : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_pasos)
        setTitle(getText(R.string.titulo_pasos))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // orEmpty turns a null list into an empty one, so the ListView shows no rows instead of
        // failing.
        val lista = Mapa.datos_usuario.puntos_interes.orEmpty().map { it.nombre }
        findViewById<ListView>(R.id.id_lista_pasos).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, lista)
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
