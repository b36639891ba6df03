package net.zalmeza.telestense.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import net.zalmeza.telestense.R

/**
 * The play button of the On Air screen: a plain button whose word and colour show the
 * [OnAirPlayButtonState] of the main station.
 */
class MainScreenPlayButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    init {
        setTextColor(Color.WHITE)
        setState(OnAirPlayButtonState.STOPPED)
    }

    fun setState(state: OnAirPlayButtonState) {
        val (word, color) = when (state) {
            OnAirPlayButtonState.STOPPED -> "Play" to R.color.play_stopped
            OnAirPlayButtonState.LOADING -> "Loading" to R.color.play_loading
            OnAirPlayButtonState.PLAYING -> "Stop" to R.color.play_playing
        }
        text = word
        setBackgroundColor(ContextCompat.getColor(context, color))
    }
}
