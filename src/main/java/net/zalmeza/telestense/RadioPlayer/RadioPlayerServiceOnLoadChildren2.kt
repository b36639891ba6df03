/*
 * Passes a list of media items back as the reply to a browser load request.
 */
package net.zalmeza.telestense.RadioPlayer

import android.support.v4.media.MediaBrowserCompat

import androidx.media.MediaBrowserServiceCompat

import kotlin.jvm.internal.Ref

internal class RadioPlayerServiceOnLoadChildren2(
    private val result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>,
    private val resultSent: Ref.BooleanRef
) : Function1<List<MediaBrowserCompat.MediaItem>, Unit> {

    override fun invoke(it: List<MediaBrowserCompat.MediaItem>) {
        // The list is copied with toMutableList because Result expects a MutableList.
        result.sendResult(it.toMutableList())
        // Setting the shared Ref tells whoever holds it that this result has been used.
        resultSent.element = true
    }
}
