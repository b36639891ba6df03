/*
 * Handles the result of a song-on-air request for the player service. On success it stores the
 * song and notifies the listener. It then updates the current track and, in the block passed to
 * updateWith, publishes media session metadata built from that track. On error the stored song is
 * cleared and the listener receives null.
 */
package net.zalmeza.telestense.RadioPlayer

import android.support.v4.media.MediaMetadataCompat

import net.zalmeza.telestense.api.ApiCallback
import net.zalmeza.telestense.model.SongOnair

internal class RadioPlayerServiceCallback(
    private val service: RadioPlayerService
) : ApiCallback<SongOnair> {

    override fun onError(error: String) {
        service.currentSongOnair = null
        service.mListener?.onSongOnAirUpdate(null)
    }

    override fun onSuccess(model: SongOnair) {
        service.currentSongOnair = model
        service.mListener?.onSongOnAirUpdate(model)

        // This block reads the current track after the update. The title keys get subTitle, and
        // the subtitle and artist keys join description and title with " - ", so "A" and "B"
        // become "A - B".
        service.currentTrack.updateWith(model, service) {
            service.invalidateMetadata()
            service.mediaSession.setMetadata(
                MediaMetadataCompat.Builder()
                    .putString(
                        MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                        service.currentTrack.subTitle
                    )
                    .putString(
                        MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                        service.currentTrack.description + " - " + service.currentTrack.title
                    )
                    .putString(
                        MediaMetadataCompat.METADATA_KEY_TITLE,
                        service.currentTrack.subTitle
                    )
                    .putString(
                        MediaMetadataCompat.METADATA_KEY_ARTIST,
                        service.currentTrack.description + " - " + service.currentTrack.title
                    )
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, "")
                    .putString(
                        MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                        service.currentTrack.bitmapURL
                    )
                    .build()
            )
        }
        // This runs whether or not the updateWith block has run yet.
        service.invalidateMetadata()
    }
}
