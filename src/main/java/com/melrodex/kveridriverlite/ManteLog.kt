/*
 * Browses a three-level tree under the app's external files directory: year folders, then month
 * folders, then entry files whose names contain Mapa.coche_id_seleccionado followed by "log_". The
 * "ano" and "mes" extras choose the level. Each tap either opens this same activity one level
 * deeper or opens ManteLogEdit on an entry. carga_logs fills both the shown list and lista_logs,
 * and the long-click handler searches lista_logs to find the file to delete. After a deletion or a
 * successful edit, refresca restarts the activity so the folder is read again.
 */
package com.melrodex.kveridriverlite

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import java.io.File

class ManteLog : AppCompatActivity() {

    val filename = "logs"
    /**
     * Folder whose children are listed; onCreate sets it before carga_logs reads it.
     */
    lateinit var file:File
    lateinit var lista:MutableList<Any>
    var adapter: ArrayAdapter<*>? = null
    /**
     * Children of file as read by carga_logs, kept so a shown label can be mapped back to its File
     * on long press.
     */
    lateinit var lista_logs:Array<File>
    /**
     * Empty at the top level; onCreateOptionsMenu reads it to decide whether the add item is
     * shown.
     */
    var ano=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mante_log)
        title = getText(R.string.titulo_log)
        // Get the supportActionBar.
        val actionBar: ActionBar? = supportActionBar
        // Set the action bar back button to look like an up button
        actionBar?.setDisplayHomeAsUpEnabled(true)
        ano = intent.getStringExtra("ano") ?: ""
        val mes=intent.getStringExtra("mes") ?: ""
        if (ano!="") {
            // With mes empty the path stops at the year folder, so its month folders are listed;
            // with both set, the month's entry files are listed.
            file = File(getExternalFilesDir(""), "/" + ano + "/"+mes+"/")
            title=getText(R.string.titulo_log).toString()+" - /"+ano+"/"+mes
        }else{
            file = File(getExternalFilesDir(""), "")
        }

        carga_logs()
        // The listeners receive ano and mes as read here, and these decide what a tap opens.
        establece_listeners_lista(ano,mes)
    }

    override fun onBackPressed() {
           finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.id_manu_log_add -> {
                startActivityForResult(Intent(this, ManteLogEdit::class.java), 0)

                return super.onOptionsItemSelected(item)
            }
            else ->
                return super.onOptionsItemSelected(item)

            }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
       // The add item appears only at the top level, where ano is empty.
       if (ano=="") {
           val inflater = menuInflater
           inflater.inflate(R.menu.menu_log, menu)
       }
       return true

    }

    fun carga_logs(){
       lista= mutableListOf()
       lista_logs=file.listFiles()?: emptyArray()
       for (f in lista_logs){
           // Folders are kept by name, and files only if their name contains the prefix, which is
           // removed for display; e.g. a file named with the prefix followed by "Aceite" shows as
           // "Aceite".
           if (f.isDirectory || f.name.contains( Mapa.coche_id_seleccionado+"log_") ) {
               lista.add(f.name.replace(Mapa.coche_id_seleccionado+"log_", ""))
           }

       }
       adapter= ArrayAdapter(this,android.R.layout.simple_list_item_1,lista)
       findViewById<ListView>(R.id.id_lista_log).adapter=adapter
       adapter!!.notifyDataSetChanged()

    }

    fun establece_listeners_lista( ano: String, mes: String){

        findViewById<ListView>(R.id.id_lista_log).setOnItemClickListener { parent, view, position, id ->
            //Me vale con obtener la posicion del adaptador
            val item = parent.getItemAtPosition(position) as String
            // Top-level taps open a year, year-level taps open a month, and month-level taps open
            // the editor with the entry name and its folder.
            if (ano=="" && mes==""){
                val intent=Intent(this,ManteLog::class.java)
                intent.putExtra("ano",item)
                startActivity(intent)
            }
            if (ano!="" && mes == ""){
                val intent=Intent(this,ManteLog::class.java)
                intent.putExtra("ano",ano)
                intent.putExtra("mes",item)
                startActivity(intent)
            }
            if (ano!="" && mes != ""){
                val intent=Intent(this,ManteLogEdit::class.java)
                intent.putExtra("id",item)
                intent.putExtra("ano",ano)
                intent.putExtra("mes",mes)
                startActivityForResult(intent,0)
            }
        }

        findViewById<ListView>(R.id.id_lista_log).setOnItemLongClickListener { parent, view, position, id ->
            //Me vale con obtener la posicion del adaptador
            val item = parent.getItemAtPosition(position) as String
            // The prefix is added back to the label to rebuild the full file name; folder labels
            // carry no prefix, so a long press on them matches nothing.
            for(f in lista_logs) {
                if (f.name == Mapa.coche_id_seleccionado+"log_"+item) {
                    //El listener del cuadro de dialogo
                    val dialog = DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            // Only BUTTON_POSITIVE is handled, so "No" just closes the dialog;
                            // after a delete, refresca re-lists the folder.
                            DialogInterface.BUTTON_POSITIVE -> if (f.delete()) {
                                aviso("Se ha borrado la entrada")
                                refresca()
                            } else {
                                aviso("Error borrando la entrada")
                            }
                        }
                    }
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                    builder.setTitle(getText(R.string.aviso_log_borrado_titulo)).setMessage(getText( R.string.mensaje_si_log)).setPositiveButton("Si", dialog)
                        .setNegativeButton("No", dialog).show()
                   }
                }
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return@setOnItemLongClickListener true
         }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
             super.onActivityResult(requestCode, resultCode, data)
             // ManteLogEdit returns RESULT_OK after writing and RESULT_CANCELED when the write
             // throws; its back and up actions return 27, which matches neither branch, so nothing
             // is shown or reloaded.
             if (resultCode == RESULT_OK){
                 aviso("Se creo/modifico la entrada correctamente")
                 refresca();
             }
             if (resultCode == RESULT_CANCELED){
                 aviso("No es ha podido crear/modificar la entrada")
             }
    }

    private fun refresca() {
        // Restarting with the same intent keeps the ano and mes extras, so the same level is read
        // again; the zero transitions hide the restart animation.
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    fun aviso (txt:String){
        Snackbar.make(findViewById<TextView>(R.id.id_texto), txt, Snackbar.LENGTH_LONG)
            .setAction("Action", null).show()
    }

}
