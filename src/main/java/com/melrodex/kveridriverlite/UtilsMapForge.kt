/*
 * Turns Android views and colours into mapsforge graphics objects: a Paint set up from colour,
 * width and style, a background setter, and a View drawn into a mapsforge Bitmap through its
 * drawing cache.
 */
package com.melrodex.kveridriverlite

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View

import org.mapsforge.core.graphics.Bitmap
import org.mapsforge.core.graphics.Paint
import org.mapsforge.core.graphics.Style
import org.mapsforge.map.android.graphics.AndroidGraphicFactory

// Utilidades de mapsforge compartidas por Mapa y MapaRutas
object UtilsMapForge {
    fun createPaint(color: Int, strokeWidth: Int, style: Style): Paint {
        val paint = AndroidGraphicFactory.INSTANCE.createPaint()
        paint.setColor(color)
        paint.setStrokeWidth(strokeWidth.toFloat())
        paint.setStyle(style)
        return paint
    }

    fun setBackground(view: View, background: Drawable?) {
        view.background = background
    }

    fun viewToBitmap(c: Context, view: View): Bitmap? {
        view.measure(
            View.MeasureSpec.getSize(view.measuredWidth),
            View.MeasureSpec.getSize(view.measuredHeight))

        // Lays the view out at the origin with its measured size, which the drawing cache needs
        // before it can be rendered.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // The cache is switched on only around the read of drawingCache and switched off again
        // once the bitmap is built.
        view.isDrawingCacheEnabled = true
        val drawable: Drawable = BitmapDrawable(
            c.resources,android.graphics.Bitmap.createBitmap(view.drawingCache))

        view.isDrawingCacheEnabled = false

        return AndroidGraphicFactory.convertToBitmap(drawable)
    }
}
