package net.zalmeza.telestense.ui.views

/**
 * What the On Air play button shows: the main station stopped, loading or playing.
 */
enum class OnAirPlayButtonState {
    STOPPED,
    LOADING,
    PLAYING
}
