/*
 * Map marker that handles a tap only when Mapa.comprueba_distancia accepts the tap point against
 * the marker's view position, then hands Mapa.datos_usuario and itself to registra_coche_pulsado.
 */
package com.melrodex.kveridriverlite

import org.mapsforge.core.graphics.Bitmap
import org.mapsforge.core.model.LatLong
import org.mapsforge.core.model.Point
import org.mapsforge.map.layer.overlay.Marker

// Para detectar pulsaciones sobre el icono y mostrar menú por encima
class CrearMarcadorPulsableMarker(
    ll: LatLong,
    bm: Bitmap,
    private val mapa: Mapa,
    hOffset: Int,
    vOffset: Int
) : Marker(ll, bm, hOffset, vOffset) {
    override fun onTap(geoPoint: LatLong?, viewPosition: Point?, tapPoint: Point): Boolean {
        if (mapa.comprueba_distancia(viewPosition, tapPoint)) {
            mapa.registra_coche_pulsado(Mapa.datos_usuario, this)
            return true
        }
        // Returning false lets other layers handle the tap.
        return false
    }
}
