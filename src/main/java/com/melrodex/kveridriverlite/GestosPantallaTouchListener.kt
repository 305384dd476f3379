package com.melrodex.kveridriverlite

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import kotlin.jvm.internal.Ref

// Para detectar gestos
class GestosPantallaTouchListener(private val mGestureDetector: Ref.ObjectRef<GestureDetector>) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, ev: MotionEvent?): Boolean {
        // The detector sits in a Ref holder and is read on every touch, so replacing element
        // redirects later events; the cast throws if the event is null.
        return mGestureDetector.element.onTouchEvent(ev as MotionEvent)
    }
}
