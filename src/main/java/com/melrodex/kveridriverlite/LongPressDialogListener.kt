/*
 * Creates a point of interest where the user pressed: the pixel is projected to a map coordinate,
 * a tappable marker and an area of Mapa.radio are built, the point joins Mapa.datos_usuario and
 * goes to the server, then the marker's layer is toggled.
 */
package com.melrodex.kveridriverlite

import android.content.DialogInterface
import android.widget.EditText

import java.util.Random

import org.mapsforge.map.layer.overlay.Marker
import org.mapsforge.map.util.MapViewProjection

class LongPressDialogListener(private val mapa: Mapa, private val x: Float, private val y: Float, private val input: EditText) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Random id below 999999, shared by the local point and the server command.
        val identificador_punto_interes = Random().nextInt(999999)

        val geoPoint_c = MapViewProjection(mapa.mapView).fromPixels(x.toDouble(), y.toDouble())

        val miMarcador: Marker? = mapa.crear_marcador_pulsable_punto_paso(mapa, R.drawable.ic_action_location, geoPoint_c, Mapa.datos_usuario)

        // Every space is removed, so "mi casa" is stored and sent as "micasa".
        val nombre_punto_interes = input.text.toString().replace(" ", "") // Elimina espacios en blanco

        val nuevo_punto: Mapa.punto_interes = Mapa.punto_interes(miMarcador,nombre_punto_interes,mapa.radio,identificador_punto_interes.toString(),mapa.crea_area(mapa.radio,geoPoint_c))

        Mapa.datos_usuario.puntos_interes?.add(nuevo_punto)

        // Enviar nuevo punto de interés al servidor
        var comando_punto_interes = "nuevo_punto_paso" +
                "," + identificador_punto_interes + ";" +
                nombre_punto_interes + ";" +
                Mapa.datos_usuario.id + ";" +
                geoPoint_c.latitude + ";" +
                geoPoint_c.longitude + ";" +
                mapa.radio

        // For id 42, name Casa, lat 40.4, lon -3.7 and radio 100 the command reads
        // nuevo_punto_paso,42;Casa;<user id>;40.4;-3.7;100.
        mapa.envia_comando_servidor(comando_punto_interes)

        if (mapa.mapView.layerManager.layers.contains(miMarcador)) {
            mapa.mapView.layerManager.layers.remove(miMarcador)
        } else {
            mapa.mapView.layerManager.layers.add(miMarcador)
            mapa.muestra_area_punto_paso(Mapa.datos_usuario,miMarcador!!)
        }

    }
}
