package com.melrodex.kveridriverlite

import org.mapsforge.core.graphics.Bitmap
import org.mapsforge.core.model.LatLong
import org.mapsforge.core.model.Point
import org.mapsforge.map.layer.overlay.Marker

class CrearMarcadorPulsablePuntoPasoMarker(
    ll: LatLong,
    bm: Bitmap,
    private val mapa: Mapa,
    private val usu: Mapa.Usuario,
    hOffset: Int,
    vOffset: Int
) : Marker(ll, bm, hOffset, vOffset) {
    override fun onTap(geoPoint: LatLong?, viewPosition: Point?, tapPoint: Point): Boolean {
        if (mapa.comprueba_distancia(viewPosition, tapPoint)) {
            // With edit mode on, a tap deletes the point; otherwise it shows its details and area.
            if (mapa.menu_edicion_p.isChecked) {
                // Borrar punto de interés si está en modo "Editar"
                var i = 0
                // Finds the point whose marker is this one; i keeps the index of the last match.
                usu.puntos_interes?.forEachIndexed { indice, punto_interes ->
                    if (punto_interes.marcador != null) {
                        if (punto_interes.marcador == this) {
                            // Informar al servidor del borrado del punto de interés
                            mapa.envia_comando_servidor("borrar_punto_paso" + "," + punto_interes.id)

                            // Borrar el marcador del mapa
                            if (mapa.mapView.layerManager.layers.contains(punto_interes.marcador)) {
                                // The area is only removed when the marker was still on the map.
                                mapa.mapView.layerManager.layers.remove(punto_interes.marcador)

                                // También borro el área
                                if (punto_interes.area != null) {
                                    if (mapa.mapView.layerManager.layers.contains(punto_interes.area)) {
                                        mapa.mapView.layerManager.layers.remove(punto_interes.area)
                                    }
                                }
                            }

                            // If no point matches, i stays 0 and the first entry of datos_usuario
                            // is removed.
                            i = indice
                        }
                    }
                }

                // Borrar del usuario local
                Mapa.datos_usuario.puntos_interes?.removeAt(i)
            } else {
                // Mostrar datos del punto de interés en modo consulta
                mapa.muestra_globo_punto_interes(Mapa.datos_usuario,this)

                // Mostrar área alrededor del punto de interés
                mapa.muestra_area_punto_paso(Mapa.datos_usuario,this)
            }

            // The tap is consumed in both modes so layers underneath do not get it.
            return true
        }
        return false
    }
}
