/*
 * Checks VideoViewActivity as driven by its media, liveStream and title extras. A live .m3u8 URL
 * plays as HLS with the position hidden. Other media play without a set MIME type and with the
 * position shown, and pausing the activity stops playback.
 */
package net.zalmeza.telestense.ui

import android.content.Intent
import android.view.View

import com.google.android.exoplayer2.util.MimeTypes

import kotlinx.android.synthetic.main.activity_video_view.*
import kotlinx.android.synthetic.main.exo_player_control_view.*

import net.zalmeza.telestense.ui.activities.VideoViewActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoViewActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its player exists by the
     * time get() is called.
     */
    private fun video(media: String, live: Boolean) = Robolectric.buildActivity(
        VideoViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), VideoViewActivity::class.java)
            .putExtra("media", media).putExtra("liveStream", live).putExtra("title", "Telestense TV")
    ).setup()

    @Test
    fun aLiveM3u8StreamPlaysAsHlsWithoutPosition() {
        val activity = video("http://127.0.0.1:9/tv/live.m3u8", true).get()
        assertEquals("Telestense TV", activity.videoTitleTextView.text.toString())
        assertEquals(View.GONE, activity.exo_position.visibility)
        val item = activity.video_view.player!!.currentMediaItem!!
        assertEquals(MimeTypes.APPLICATION_M3U8, item.playbackProperties!!.mimeType)
        assertTrue(activity.video_view.player!!.playWhenReady)
        // A query string after .m3u8 still gives the HLS type, so the type is not judged only by
        // how the full URL ends.
        val signed = video("http://127.0.0.1:9/tv/live.m3u8?token=1", true).get().video_view.player!!.currentMediaItem!!
        assertEquals(MimeTypes.APPLICATION_M3U8, signed.playbackProperties!!.mimeType)

        // The back button finishes the activity.
        activity.backButton.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun otherMediaPlaysProgressiveWithPositionAndStopsWhenLeft() {
        val controller = video("http://127.0.0.1:9/vod/concert.mp4", false)
        val activity = controller.get()
        assertEquals(View.VISIBLE, activity.exo_position.visibility)
        // A null mimeType leaves ExoPlayer to infer the format from the media itself.
        assertNull(activity.video_view.player!!.currentMediaItem!!.playbackProperties!!.mimeType)
        // Pausing the activity clears playWhenReady.
        controller.pause()
        assertEquals(false, activity.video_view.player!!.playWhenReady)
    }
}
