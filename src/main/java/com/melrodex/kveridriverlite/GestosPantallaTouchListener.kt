package com.melrodex.kveridriverlite

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

// Para detectar gestos
class GestosPantallaTouchListener(private val mGestureDetector: GestureDetector) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, ev: MotionEvent?): Boolean {
        // The cast throws if the event is null.
        return mGestureDetector.onTouchEvent(ev as MotionEvent)
    }
}
