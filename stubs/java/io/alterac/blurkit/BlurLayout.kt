/*
 * Stand-in for the blur view behind the full player (io.alterac.blurkit), which no registry
 * serves: a plain layout that shows its background and does not blur it.
 */
package io.alterac.blurkit

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class BlurLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun startBlur() {}

    fun pauseBlur() {}
}
