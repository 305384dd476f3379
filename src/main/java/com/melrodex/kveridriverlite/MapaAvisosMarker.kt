/*
 * Marker that only draws the warning icon: it declines every tap, so taps pass to other layers.
 */
package com.melrodex.kveridriverlite

import org.mapsforge.core.graphics.Bitmap
import org.mapsforge.core.model.LatLong
import org.mapsforge.core.model.Point
import org.mapsforge.map.layer.overlay.Marker

// Marcador que no responde a pulsaciones
class MapaAvisosMarker(
    ll: LatLong?,
    bm: Bitmap?,
    hOffset: Int,
    vOffset: Int
) : Marker(ll, bm, hOffset, vOffset) {
    override fun onTap(geoPoint: LatLong?, viewPosition: Point?, tapPoint: Point): Boolean {
        return false
    }
}
