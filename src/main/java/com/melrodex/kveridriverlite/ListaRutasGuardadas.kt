/*
 * Lists the files in the app's external files directory by name and lets the user delete or open
 * each one as a saved route. Both actions are set up in carga_rutas_archivos and refer to entries
 * by file name. A long press asks for confirmation, then deletes the file and fades the row out of
 * the list. A tap reads the whole file into the shared Rutas.res and then starts MapaRutas, so the
 * text is already in place when that activity opens.
 */
package com.melrodex.kveridriverlite

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class ListaRutasGuardadas : AppCompatActivity() {
    /**
     * Holds the file names shown by the adapter. Removing a name here and calling
     * notifyDataSetChanged is how a deleted route leaves the screen.
     */
    lateinit var lista: MutableList<Any>
    var adapter: ArrayAdapter<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_rutas_guardadas)
        title = getText(R.string.titulo_lista_rutas)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        carga_rutas_archivos()
    }

    fun carga_rutas_archivos() {
        val ruta = this.getExternalFilesDir(null).toString()
        val files = File(ruta).listFiles()
        lista = ArrayList()
        // Each entry in the directory becomes one row, in the order listFiles returns them, which
        // File does not define.
        for (file in files) {
            lista.add(file.name)
        }
        adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, lista)
        findViewById<ListView>(R.id.id_lista_rutas_guardadas).adapter = adapter
        findViewById<ListView>(R.id.id_lista_rutas_guardadas).onItemLongClickListener =
            AdapterView.OnItemLongClickListener { parent, view, position, id ->
                val item = parent.getItemAtPosition(position) as String
                // Only the "Si" button does anything; "No" just dismisses the dialog.
                AlertDialog.Builder(this)
                    .setTitle(getText(R.string.titulo_borrado_ruta))
                    .setMessage(getText(R.string.titulo_borrado_ruta_confirmacion))
                    .setPositiveButton("Si"
                    ) { dialog, which ->
                        view.animate().setDuration(2000).alpha(
                            0f
                        ).withEndAction {
                            lista.remove(item)
                            // The alpha is reset because the ListView reuses this row view for
                            // another item after the list changes.
                            view.alpha = 1f
                            adapter!!.notifyDataSetChanged()
                        }
                        var archivo =
                            File(this@ListaRutasGuardadas.getExternalFilesDir(null), item)
                        archivo.delete()
                        aviso(getText(R.string.aviso_no_borrada).toString())
                    }
                    .setNegativeButton("No"
                    ) { dialog, which -> }.show()
                // Returning true consumes the long press, so the tap listener below does not also
                // open the route.
                true
            }
        findViewById<ListView>(R.id.id_lista_rutas_guardadas).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                var item = parent.getItemAtPosition(position) as String
                try {
                    var archivo = File(this@ListaRutasGuardadas.getExternalFilesDir(null), item)
                    var stream =
                        FileInputStream(archivo)
                    // Decodes the file as UTF-8 into one string. use closes the reader, and with
                    // it the stream, even if reading fails.
                    Rutas.res = BufferedReader(
                        InputStreamReader(stream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE
                    )
                        .use { it.readText() }
                    val intent = Intent(this@ListaRutasGuardadas.applicationContext, MapaRutas::class.java)
                    startActivity(intent)
                } catch (e: Exception) {
                    aviso(getText(R.string.aviso_no_cargar_ruta).toString())
                }
            }
    }

    fun aviso(txt: String) {
        Snackbar.make(findViewById<ListView>(R.id.id_lista_rutas_guardadas), txt, Snackbar.LENGTH_LONG)
            .setAction("Action", null).show()
    }

    override fun onBackPressed() {
        this.finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean { // Handle item selection
        when (item.itemId) {
            // Handles the up arrow enabled in onCreate by closing the screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
