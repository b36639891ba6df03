/*
 * Lets a view's touch listener drive a GestureDetector, so each touch on that view reaches the
 * detector's gesture callbacks.
 */
package net.zalmeza.telestense.ui.activities

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Forwards touch events to a [GestureDetector].
 */
internal class GestureDetectorTouchListener(private val gestureDetector: GestureDetector) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Returning the detector's result lets the view run its own touch handling for any event
        // the detector leaves unconsumed.
        return gestureDetector.onTouchEvent(event)
    }
}
