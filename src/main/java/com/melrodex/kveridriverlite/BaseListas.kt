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
 * Expandable list adapter: each header in laptops names a group, and laptopCollections maps that
 * header to its child rows. When tipo is 1, tapping a child opens MapaAvisos; any other value
 * leaves the tap with no effect.
 */
class BaseListas(context: Activity, laptops: List<String>, laptopCollections: Map<String, List<String>>, tipo: Int = 0) : BaseExpandableListAdapter() {
    private val context: Activity
    private var laptops: List<String>
    private var laptopCollections: Map<String, List<String>>
    var tipo =0

    init {
        this.tipo = tipo
        this.context = context
        this.laptops = laptops
        this.laptopCollections = laptopCollections
    }

    override fun getChild(groupPosition: Int, childPosititon: Int): Any? {
        return laptopCollections.get(laptops.get(groupPosition))!!.get(childPosititon)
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
        val laptopName = getChild(groupPosition, childPosition) as String
        var convertView = convertView
        val inflater = context.layoutInflater
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.elemento_baselistas, null)
        }
        val item = convertView!!.findViewById(R.id.laptop) as TextView
        val listado = ListaAvisos.elementos_ODBb

        item.setOnClickListener(View.OnClickListener {
            if(tipo==1) {
                Log.d("TTT","Pulsado para 1")
                // The key is the first three "-" fields of the tapped child. A child with fewer
                // than three fields throws IndexOutOfBoundsException when tapped.
                val aviso = laptopCollections.get(laptops.get(groupPosition))!!.get(childPosition).split("-")[0]+"-"+laptopCollections.get(laptops.get(groupPosition))!!.get(childPosition).split("-")[1]+"-"+laptopCollections.get(laptops.get(groupPosition))!!.get(childPosition).split("-")[2]
                // Solo se abre el mapa con las coordenadas del primer elemento que coincide
                var salta=0
                listado.forEach{
                    Log.d("TTT",it+" / "+aviso)
                    // This is a substring match, so one key can match several entries. Each match
                    // must have at least five "-" fields, because fields 3 and 4 are read as
                    // latitude and longitude (a minus sign stays on its number).
                    if(it.contains(aviso!!)){
                        val lat = it.split(separa_guiones)[3]
                        val lng = it.split(separa_guiones)[4]
                        Log.d("TTT","te pille --> "+it)
                        // salta makes sure only one MapaAvisos opens per tap, even when several
                        // entries match. The loop still visits and logs the rest.
                        if (salta==0){
                            val int: Intent = Intent(context, MapaAvisos::class.java)
                            // Coordinates are passed as "lat-lng", each with its sign.
                            int.putExtra("coor", lat+"-"+lng)
                            val bundle = Bundle()
                            ContextCompat.startActivity(context, int, bundle)
                            salta=1
                        }
                    }
                }
            }
        }
            )
        item.setText(laptopName)
        return convertView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A header missing from the map, or mapped to an empty list, gives zero children rather
        // than a null dereference.
        if(laptopCollections.get(laptops.get(groupPosition)).isNullOrEmpty()){
            return 0
        }else{
            return laptopCollections.get(laptops.get(groupPosition))!!.size
        }

    }

    override fun getGroup(groupPosition: Int): Any? {
        return laptops.get(groupPosition)
    }

    override fun getGroupCount(): Int {
        return laptops.size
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
        val laptopName = getGroup(groupPosition) as String
        if (convertView == null) {
            val infalInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.padre_elemento_baselistas, null)
        }
        val item = convertView!!.findViewById(R.id.laptop) as TextView
        item.setTypeface(null, Typeface.BOLD)
        item.setText(laptopName)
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

        this.laptops = listDataHeader
        this.laptopCollections = listChildData
        notifyDataSetChanged()

    }



}
