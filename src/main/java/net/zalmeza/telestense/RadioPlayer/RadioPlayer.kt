/*
 * Wraps a RadioPlayerService for one screen. Constructing it binds the service's ExoPlayer to the
 * given PlayerControlView and sets up casting. It also registers a service listener that forwards
 * on-air song updates to at most one OnRadioPlayerUpdateListener. Playback calls pass straight to
 * the service, and load also records the station it loaded.
 */
package net.zalmeza.telestense.RadioPlayer

import android.view.KeyEvent

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.gms.cast.framework.CastContext

import net.zalmeza.telestense.model.SongOnair
import net.zalmeza.telestense.model.Station

/**
 * Player helper class
 *
 * @param service         player service
 * @param localPlayerView app player view
 * @param castContext     cast context
 */
class RadioPlayer(private val service : RadioPlayerService,
                  private val localPlayerView: PlayerControlView, castContext: CastContext) {

    var station: Station? = null
    /**
     * Holds a single listener: addListener replaces any earlier one and removeListener clears it,
     * and song updates that arrive while it is null are dropped.
     */
    private var mListener: OnRadioPlayerUpdateListener? = null

    val player: SimpleExoPlayer
        get() = service.player

    /**
     * The view is bound to service.player here, so the service must already hold its player when
     * this object is built.
     */
    init {
        localPlayerView.setPlayer(service.player)
        localPlayerView.requestFocus()
        service.setupCastPlayer(localPlayerView, castContext)
        service.addListener(object : RadioPlayerService.OnRadioPlayerServiceUpdateListener {
            override fun onSongOnAirUpdate(songOnair: SongOnair?) {
                mListener?.onSongOnAirUpdate(songOnair)
            }

            override fun onCastPlayerChange(isCastPlayer: Boolean) {

            }
        })
    }

    /**
     * Check if Exoplayer is running
     */
    val isPlaying: Boolean
        get() = service.isPlaying()

    /**
     * Load station
     */
    fun load(station: Station) {
        this.station = station
        service.prepare(station)
    }

    fun pause() {
        service.pause()
    }

    fun play() {
        service.play()
    }

    fun stop() {
        service.stop()
    }

    fun reset() {
        service.reset()
    }

    fun addListener(listener: OnRadioPlayerUpdateListener) {
        mListener = listener
    }

    fun removeListener() {
        mListener = null
    }

    /**
     * Forward key events to the player view
     */
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returns true when the view consumed the key, which tells the caller to stop further
        // handling.
        return localPlayerView.dispatchKeyEvent(event)
    }

    interface OnRadioPlayerUpdateListener {
        fun onSongOnAirUpdate(songOnair: SongOnair?)
    }
}
