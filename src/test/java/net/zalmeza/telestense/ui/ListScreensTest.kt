/*
 * Drives the drawer's list screens (stations, podcasts, video shows) in a MainActivity launched
 * against the BackendServer, which is started before each test and closed after it. Each test
 * picks a drawer entry and waits through list() until the RecyclerView in flContent holds the item
 * count the backend data gives. It then clicks items and checks what follows: a VideoViewActivity
 * intent, the playback service's station, or the player views. Failures come from setting
 * unavailable, which makes the backend answer every request 503. Lists are then retried through
 * the error dialog's positive button.
 */
package net.zalmeza.telestense.ui

import android.content.DialogInterface
import android.os.Looper
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlinx.android.synthetic.main.activity_main.*

import net.zalmeza.telestense.R
import net.zalmeza.telestense.host.BackendServer
import net.zalmeza.telestense.host.Host
import net.zalmeza.telestense.model.StationType
import net.zalmeza.telestense.ui.activities.MainActivity
import net.zalmeza.telestense.ui.activities.VideoViewActivity
import net.zalmeza.telestense.ui.fragments.EpisodeFragment

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ListScreensTest {
    private lateinit var backend: BackendServer
    private lateinit var main: MainActivity

    @Before
    fun startApp() {
        backend = Host.startBackend()
        main = Host.launchApp()
    }

    @After
    fun stopBackend() = backend.close()

    /** The list of the screen that drawer entry [entry] (or a tap) opened, once it holds [count] items. */
    private fun list(count: Int, entry: Int? = null): RecyclerView {
        // With no entry, the screen already shown is waited on, for example one opened by a tap.
        entry?.let { main.nav_view.menu.performIdentifierAction(it, 0) }
        Host.waitFor("$count items") {
            // The chain is null-safe because the fragment, its view or its adapter may not exist
            // yet while the screen loads.
            main.supportFragmentManager.findFragmentById(R.id.flContent)?.view?.findViewById<RecyclerView>(R.id.list)?.adapter?.itemCount == count
        }
        return main.supportFragmentManager.findFragmentById(R.id.flContent)!!.requireView().findViewById(R.id.list)
    }

    /**
     * nextStartedActivity takes the intent off the shadow's queue, so a later call sees the one
     * started after it.
     */
    private fun startedVideo() = shadowOf(main).nextStartedActivity.also {
        assertEquals(VideoViewActivity::class.java.name, it.component!!.className)
    }

    @Test
    fun stationsPlayRadioAndOpenTvLive() {
        // Entry 1 is Stations, and three stations come back. The third opens live TV video; the
        // second is radio station 11.
        val stations = list(3, entry = 1)
        stations.item(2).performClick()
        val tv = startedVideo()
        assertTrue(tv.getBooleanExtra("liveStream", false))
        assertEquals(backend.baseUrl + "tv/live.m3u8", tv.getStringExtra("media"))

        stations.item(1).performClick()
        assertEquals(11, Host.service.station!!.id)
        assertEquals(View.VISIBLE, main.mini_player.visibility)
        // A radio station keeps the seek bar hidden, unlike a podcast episode below.
        assertEquals(View.GONE, main.exo_seek_bar.visibility)
    }

    @Test
    fun aFailedListOffersRetry() {
        backend.unavailable = true
        // Entry 2 is Podcasts, and with the backend down its load fails.
        main.nav_view.menu.performIdentifierAction(2, 0)
        Host.waitFor("the error dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        backend.unavailable = false
        // The backend is back, so the retry fills the list with its two podcasts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        list(2)
    }

    @Test
    fun repliesForAListThatWasLeftDoNotStopTheApp() {
        val fragments = main.supportFragmentManager
        // An episode list left before its episodes arrive
        list(2, entry = 2).item(0).performClick()
        fragments.executePendingTransactions()
        main.onBackPressed()
        // A podcast list whose refresh fails under an episode list retries when asked
        val podcast = list(2).item(0)
        backend.unavailable = true
        // Reads the swipe layout's private listener field to start a refresh as a pull would.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(main.findViewById(R.id.swipe_refresh_layout), "mListener").onRefresh()
        // The failing refresh and the episode list opened over it each show an error dialog, hence
        // the wait for two.
        podcast.performClick()
        fragments.executePendingTransactions()
        Host.waitFor("the error dialogs") { ShadowDialog.getShownDialogs().size == 2 }
        backend.unavailable = false
        // Retrying both fills the episode list. Back then shows the podcast list's two items
        // again.
        ShadowDialog.getShownDialogs().forEach { (it as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        list(2)
        main.onBackPressed()
        list(2)
    }

    @Test
    fun podcastEpisodesPlayInThePlayerWithTheSeekBar() {
        list(2, entry = 2).item(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Idling lets the fragment transaction commit before the shown fragment is checked.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.flContent) is EpisodeFragment)
        assertEquals("Morning talk", main.supportActionBar!!.title)
        list(2).item(0).performClick()
        assertEquals(StationType.PODCAST, Host.service.station!!.stationType)
        // The playing title joins the podcast title and the episode title with a colon.
        assertEquals("Morning talk: the river", Host.service.station!!.title)
        assertEquals(View.VISIBLE, main.exo_seek_bar.visibility)
    }

    @Test
    fun videoShowEpisodesOpenTheVideoPlayerNotLive() {
        // Entry 3 is Videos. Its one show has episodes that open the video player with liveStream
        // false.
        list(1, entry = 3).item(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        list(2).item(0).performClick()
        val video = startedVideo()
        assertFalse(video.getBooleanExtra("liveStream", true))
        assertEquals("Summer concert", video.getStringExtra("title"))
    }
}
