/*
 * Delivers a list of media items as the reply to a media browser children request.
 */
package net.zalmeza.telestense.RadioPlayer

import android.support.v4.media.MediaBrowserCompat

import androidx.media.MediaBrowserServiceCompat

import kotlin.jvm.internal.Ref

internal class RadioPlayerServiceOnLoadChildren3(
    private val result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>,
    private val resultSent: Ref.BooleanRef
) : Function1<List<MediaBrowserCompat.MediaItem>, Unit> {

    override fun invoke(it: List<MediaBrowserCompat.MediaItem>) {
        // The read-only list is copied because sendResult needs a MutableList.
        result.sendResult(it.toMutableList())
        // This marks the shared Ref so the code that owns it knows a result was already sent.
        resultSent.element = true
    }
}
