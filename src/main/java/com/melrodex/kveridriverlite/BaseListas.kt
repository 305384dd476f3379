package com.melrodex.kveridriverlite

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Expandable list adapter: each header in cabeceras names a group, and elementos maps that
 * header to its child rows. When tipo is 1, tapping a child opens MapaAvisos; any other value
 * leaves the tap with no effect.
 */
class BaseListas(context: Activity, cabeceras: List<String>, elementos: Map<String, List<String>>, tipo: Int = 0) : BaseExpandableListAdapter() {
    private val context: Activity
    private var cabeceras: List<String>
    private var elementos: Map<String, List<String>>
    var tipo =0

    init {
        this.tipo = tipo
        this.context = context
        this.cabeceras = cabeceras
        this.elementos = elementos
    }

    override fun getChild(groupPosition: Int, childPosititon: Int): Any? {
        return elementos.get(cabeceras.get(groupPosition))!!.get(childPosititon)
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        val texto = getChild(groupPosition, childPosition) as String
        var convertView = convertView
        val inflater = context.layoutInflater
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.elemento_baselistas, null)
        }
        val item = convertView!!.findViewById<TextView>(R.id.laptop)
        val listado = ListaAvisos.elementos_coordenadas

        item.setOnClickListener(View.OnClickListener {
            if(tipo==1) {
                Log.d("TTT","Pulsado para 1")
                // The key is the first three "-" fields of the tapped child. A child with fewer
                // than three fields throws IndexOutOfBoundsException when tapped.
                val aviso = elementos.get(cabeceras.get(groupPosition))!!.get(childPosition).split("-")[0]+"-"+elementos.get(cabeceras.get(groupPosition))!!.get(childPosition).split("-")[1]+"-"+elementos.get(cabeceras.get(groupPosition))!!.get(childPosition).split("-")[2]
                // Solo se abre el mapa con las coordenadas del primer elemento que coincide
                var salta=0
                listado.forEach{
                    Log.d("TTT",it+" / "+aviso)
                    // This is a substring match, so one key can match several entries. Each match
                    // must have at least five "-" fields, because fields 3 and 4 are read as
                    // latitude and longitude (a minus sign stays on its number).
                    if(it.contains(aviso)){
                        val lat = it.split(separa_guiones)[3]
                        val lng = it.split(separa_guiones)[4]
                        Log.d("TTT","te pille --> "+it)
                        // salta makes sure only one MapaAvisos opens per tap, even when several
                        // entries match. The loop still visits and logs the rest.
                        if (salta==0){
                            val intent = Intent(context, MapaAvisos::class.java)
                            // Coordinates are passed as "lat-lng", each with its sign.
                            intent.putExtra("coor", lat+"-"+lng)
                            ContextCompat.startActivity(context, intent, Bundle())
                            salta=1
                        }
                    }
                }
            }
        }
            )
        item.setText(texto)
        return convertView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A header missing from the map, or mapped to an empty list, gives zero children rather
        // than a null dereference.
        if(elementos.get(cabeceras.get(groupPosition)).isNullOrEmpty()){
            return 0
        }else{
            return elementos.get(cabeceras.get(groupPosition))!!.size
        }

    }

    override fun getGroup(groupPosition: Int): Any? {
        return cabeceras.get(groupPosition)
    }

    override fun getGroupCount(): Int {
        return cabeceras.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var convertView = convertView
        val texto = getGroup(groupPosition) as String
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.padre_elemento_baselistas, null)
        }
        val item = convertView!!.findViewById<TextView>(R.id.laptop)
        item.setTypeface(null, Typeface.BOLD)
        item.setText(texto)
        return convertView
    }

    /**
     * Ids are plain positions, so they stay stable only while setNewItems does not reorder the
     * groups.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
    /**
     * Replaces both collections together, then redraws. Each header should have a key in
     * listChildData; a missing key is shown as a group with no children.
     */
    fun setNewItems(listDataHeader: List<String>, listChildData: HashMap<String, List<String>>) {

        this.cabeceras = listDataHeader
        this.elementos = listChildData
        notifyDataSetChanged()

    }



}
