/*
 * Turns a list of media items into the reply to a media browser load request.
 */
package net.zalmeza.telestense.RadioPlayer

import android.support.v4.media.MediaBrowserCompat

import androidx.media.MediaBrowserServiceCompat

import kotlin.jvm.internal.Ref

internal class LoadChildrenReply(
    private val result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>,
    private val resultSent: Ref.BooleanRef
) : Function1<List<MediaBrowserCompat.MediaItem>, Unit> {

    override fun invoke(it: List<MediaBrowserCompat.MediaItem>) {
        // sendResult takes a MutableList, so the read-only list is copied first.
        result.sendResult(it.toMutableList())
        // The flag is a shared Ref, so the caller that created it can see that a reply was sent.
        resultSent.element = true
    }
}
