/*
 * Plays one media URL full screen with ExoPlayer, taking the URL, the title and a live flag from
 * the launching intent. onCreate hides the position, progress and duration controls for live
 * streams. It builds the player with initializePlayer before play uses it. play picks an HLS
 * source for paths ending in m3u8 and a progressive source otherwise. The exoPlayer field is
 * shared by every lifecycle method: pause and stop only clear playWhenReady, and the player is
 * released only in onDestroy.
 */
package net.zalmeza.telestense.ui.activities

import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import java.io.File

import kotlinx.android.synthetic.main.activity_video_view.*
import kotlinx.android.synthetic.main.exo_player_control_view.*

import net.zalmeza.telestense.R

class VideoViewActivity : AppCompatActivity() {

    private lateinit var exoPlayer: ExoPlayer
    /**
     * The default is true when the intent has no "liveStream" extra, so playback without that
     * extra hides the seek controls.
     */
    private var isLiveStream = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_video_view)
        // The window flags are set before setContentView so the layout is laid out full screen.
        isLiveStream = intent.getBooleanExtra("liveStream", true)

        if (isLiveStream) {
           this.exo_position.visibility = View.GONE
           this.exo_progress.visibility = View.GONE
           this.exo_duration.visibility = View.GONE
      }


        val media = intent.getStringExtra("media")
        // The player must exist before play, because play uses the lateinit exoPlayer.
        initializePlayer()
      // The safe calls leave the title and back button alone if the layout has no such views.
      videoTitleTextView?.text =     intent.getStringExtra("title")
        backButton?.setOnClickListener {
              onBackPressed()
        }
        play(media)

    }


    override   fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
          android.R.id.home -> {
                onBackPressed()
                  return true
        }
   }
      return super.onOptionsItemSelected(item)
    }
    /**
     * initialize the exoplayer instance with bare minimum configuration
     */
    private fun initializePlayer() {

        val trackSelector = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()

        exoPlayer = SimpleExoPlayer.Builder(this, DefaultRenderersFactory(this))
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build()
      video_view.player = exoPlayer
      exoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(
                    playWhenReady: Boolean,
                    playbackState: Int
            ) {
              // The screen stays on only while playback is wanted and the player is neither idle
              // nor ended. For example, buffering with playWhenReady true keeps it on, and
              // STATE_ENDED turns it off.
              video_view.keepScreenOn = !(
                        playbackState == Player.STATE_IDLE ||
                                playbackState == Player.STATE_ENDED) && playWhenReady
            }
      })

    }

    private fun play(url: String) {
        val mediaSource = getMediaSource(url)
        // The player loads the new source, and setting playWhenReady then starts it as soon as
        // enough data is buffered.
        exoPlayer.prepare(mediaSource)
        exoPlayer.playWhenReady = true
    }

    private fun getMediaSource(url: String): MediaSource {
        val defaultHttpDataSourceFactory =
                DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)))
      val type = File(Uri.parse(url).path ?: "").extension
      return if (type == "m3u8") {
            HlsMediaSource.Factory(defaultHttpDataSourceFactory)
                    .createMediaSource(Uri.parse(url))
      } else {
            ProgressiveMediaSource.Factory(
                    defaultHttpDataSourceFactory, DefaultExtractorsFactory()
            ).createMediaSource(MediaItem.fromUri(url))
      }
    }

    /**
     * Once released, the player cannot be reused, so this runs only from onDestroy.
     */
    private fun releasePlayer() {
        exoPlayer.stop()
        exoPlayer.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        // Clearing playWhenReady pauses playback but keeps the loaded media, so playback can
        // continue later without preparing it again.
        exoPlayer.playWhenReady = false
    }

  override fun onStop() {
        super.onStop()
        exoPlayer.playWhenReady = false
    }
}
