/*
 * Covers MainActivity under Robolectric with a BackendServer started for each test. The tests
 * cover drawer navigation, full-screen player mode, the On Air screen and its refresh period, and
 * the player controls. They also cover HD and saved songs, the service after the activity is gone,
 * media keys, and a recycled section holder. Host launches the app and gives access to the
 * playback service. The private extensions reach the fragment in flContent and its sections list.
 * open() selects a drawer entry and then drains the main looper, so the new fragment is in place
 * before assertions.
 */
package net.zalmeza.telestense.ui

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import io.realm.Realm
import io.realm.kotlin.where

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_on_air.view.*
import kotlinx.android.synthetic.main.list_item_onair_section.view.*
import kotlinx.android.synthetic.main.nav_header_main.view.*

import net.zalmeza.telestense.R
import net.zalmeza.telestense.db.DataSource
import net.zalmeza.telestense.host.BackendServer
import net.zalmeza.telestense.host.Host
import net.zalmeza.telestense.model.MainScreen
import net.zalmeza.telestense.model.SongOnair
import net.zalmeza.telestense.ui.activities.MainActivity
import net.zalmeza.telestense.ui.fragments.MyMainScreenSectionRecyclerViewAdapter
import net.zalmeza.telestense.ui.fragments.OnAirFragment
import net.zalmeza.telestense.ui.fragments.PodcastsFragment
import net.zalmeza.telestense.ui.fragments.StationsFragment
import net.zalmeza.telestense.ui.fragments.VODFragment
import net.zalmeza.telestense.ui.fragments.WebViewFragment

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Host.startBackend()
    }

    @After
    fun stopBackend() = backend.close()

    /**
     * The !! relies on every test here having launched the app, which puts a screen in flContent.
     */
    private val MainActivity.content get() = supportFragmentManager.findFragmentById(R.id.flContent)!!

    private val MainActivity.onAirSections get() = content.requireView().onair_section

    private fun MainActivity.open(entry: Int) {
        nav_view.menu.performIdentifierAction(entry, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theDrawerListsTheMenuAndOpensEachEntry() {
        val main = Host.launchApp()
        val menu = main.nav_view.menu
        // The five titles come from the backend's menu data in drawer order, and entry 0 starts
        // checked.
        assertEquals(listOf("On Air", "Stations", "Podcasts", "Videos", "Website"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertTrue(menu.getItem(0).isChecked)
        assertEquals("Telestense Radio", main.nav_view.getHeaderView(0).titleTextView.text.toString())

        val screens = listOf(OnAirFragment::class, StationsFragment::class, PodcastsFragment::class, VODFragment::class, WebViewFragment::class)
        // The walk goes in reverse so each step replaces a different screen, ending back on On
        // Air. Menu item ids equal their positions, so entry indexes both the menu and screens.
        for (entry in 4 downTo 0) {
            main.open(entry)
            assertEquals(screens[entry], main.content::class)
            assertEquals(menu.getItem(entry).title, main.toolbar.title)
        }
    }

    @Test
    fun fullScreenModeShowsTheFullPlayerForTheMainStation() {
        // The lambda returns a copy of the value it is given with fullScreenPlayer true. The
        // activity then opens on the full player with the action bar hidden.
        val main = Host.launchApp { it.copy(fullScreenPlayer = true) }
        assertEquals(View.VISIBLE, main.full_player.visibility)
        assertEquals("Telestense Radio", main.full_player_full_screen_title.text.toString())
        assertFalse(main.supportActionBar!!.isShowing)

        main.full_player_play.performClick()
        // The full player's Play starts station 1, the main station.
        assertEquals(1, Host.service.station!!.id)
        assertTrue(Host.service.isPlaying())
        main.full_player_stop.performClick()
        assertFalse(Host.service.isPlaying())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    fun theFullPlayersButtonsShowTheirWholeWordsOnA320dpScreen() {
        val main = Host.launchApp { it.copy(fullScreenPlayer = true) }
        // A decor view width of 320 confirms the screen size the test name relies on.
        assertEquals(320, main.window.decorView.width)
        val row = main.full_player_save.parent as ViewGroup
        // Only visible Button children of the save button's row are compared. The cast button is
        // checked separately, only for a nonzero width.
        val words = (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<Button>().filter { it.visibility == View.VISIBLE }
        assertEquals(listOf("Play", "Stop", "HD", "Save"), words.map { it.text.toString() })
        // A line count of 1 means the word did not wrap at this width. The button text is passed
        // as the message so a failure names the button.
        words.forEach { assertEquals(it.text.toString(), 1, it.layout.lineCount) }
        assertTrue(main.full_player_cast.width > 0)
    }

    @Test
    fun onAirShowsItsSectionsAndThePlayButtonFollowsThePlayer() {
        val main = Host.launchApp()
        val view = main.content.requireView()
        assertEquals("Telestense Radio", view.radio_name.text.toString())
        // There are four sections; later tests use position 3 as the saved songs one.
        assertEquals(4, view.onair_section.adapter!!.itemCount)
        assertEquals("Play", view.main_onair_play_button.text.toString())

        view.main_onair_play_button.performClick()
        // The button turns to Stop only after the click takes effect, so the test waits for it.
        Host.waitFor("the station to play", advance = true) { view.main_onair_play_button.text == "Stop" }
        assertEquals(1, Host.service.station!!.id)
        view.main_onair_play_button.performClick()
        assertEquals("Play", view.main_onair_play_button.text.toString())
        assertFalse(Host.service.isPlaying())

        // Back from a screen laid over it, On Air refreshes its sections once a period, not twice.
        main.onSeeAllInteraction("Saved songs")
        shadowOf(Looper.getMainLooper()).idle()
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The real-time sleep lets requests already on the backend's threads reach its requests
        // list before the baseline count is taken.
        Thread.sleep(1000)
        val refreshes = backend.requests.count { it == "main_screen.php" }
        // Moving the main looper's clock ahead 120 s fires the periodic refresh. The count must
        // then grow by exactly one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        Host.waitFor("the refresh") { backend.requests.count { it == "main_screen.php" } > refreshes }
        // The second sleep gives any further request time to arrive before the exact count is
        // asserted.
        Thread.sleep(1000)
        assertEquals(refreshes + 1, backend.requests.count { it == "main_screen.php" })
    }

    @Test
    fun mainScreenItemsPlayOrOpenTheirPage() {
        val main = Host.launchApp()
        // The first item of the first section plays station 11, Telestense Classic. It is also
        // recorded as the only recently-played MainScreen row.
        main.onAirSections.item(0).onair_items.item(0).performClick()
        assertEquals(11, Host.service.station!!.id)
        assertEquals("Telestense Classic", main.mini_player_title.text.toString())
        assertEquals(listOf(11), Realm.getDefaultInstance().where<MainScreen>().findAll().map { it.id })

        // The third item of the second section is a web page. It opens in a WebViewFragment titled
        // after the item.
        main.onAirSections.item(1).onair_items.item(2).performClick()
        Host.waitFor("the web page") { main.content is WebViewFragment }
        assertEquals(backend.baseUrl + "web/programme.html", shadowOf(main.content.view as WebView).lastLoadedUrl)
        assertEquals("Programme", main.supportActionBar!!.title)
    }

    @Test
    fun miniAndFullPlayerControlsActOnThePlayer() {
        val main = Host.launchApp()
        // The player is held to read playWhenReady directly. The full player's pause and play
        // toggle it, while isPlaying covers stop.
        val player = Host.service.player
        main.onAirSections.item(0).onair_items.item(0).performClick()
        Host.waitFor("the pause button", advance = true) { main.mini_player_pause.visibility == View.VISIBLE }

        main.mini_player_pause.performClick()
        // Pause swaps the mini player's pause button for play once the player's state change comes
        // through.
        Host.waitFor("the play button") { main.mini_player_play.visibility == View.VISIBLE }
        assertFalse(Host.service.isPlaying())
        main.mini_player_play.performClick()
        assertTrue(Host.service.isPlaying())

        // Tapping the mini player opens the full player. Back later closes it to INVISIBLE rather
        // than GONE.
        main.mini_player.performClick()
        assertEquals(View.VISIBLE, main.full_player.visibility)
        main.full_player_pause.performClick()
        assertFalse(player.playWhenReady)
        main.full_player_play.performClick()
        assertTrue(player.playWhenReady)
        main.full_player_stop.performClick()
        assertFalse(Host.service.isPlaying())

        main.onBackPressed()
        Host.waitFor("the full player to close", advance = true) { main.full_player.visibility == View.INVISIBLE }
    }

    @Test
    fun theHdButtonReplaysTheStationWithItsHdStream() {
        val main = Host.launchApp()
        main.content.requireView().main_onair_play_button.performClick()
        main.full_player_hd.performClick()
        // The HD choice is kept in the myPrefs shared preferences and replays the station from its
        // HD stream. A second tap goes back to the plain stream.
        assertTrue(main.getSharedPreferences("myPrefs", 0).getBoolean("hd", false))
        assertEquals(backend.baseUrl + "stream_hd.mp3", Host.service.currentTrack.stream)
        assertTrue(Host.service.isPlaying())
        main.full_player_hd.performClick()
        assertEquals(backend.baseUrl + "stream.mp3", Host.service.currentTrack.stream)
    }

    @Test
    fun theSongOnAirIsShownAndCanBeSaved() {
        val main = Host.launchApp()
        main.content.requireView().main_onair_play_button.performClick()
        // Save is enabled only once a song on air has arrived. BackendServer answers
        // song_onair.php from songs.php.
        Host.waitFor("the song on air") { main.full_player_save.isEnabled }
        val song = Host.service.currentSongOnair!!
        // The artist goes to the mini player title and the track to the full player subtitle.
        assertEquals(song.artistName, main.mini_player_title.text.toString())
        assertEquals(song.trackName, main.full_player_subtitle.text.toString())

        // Save toggles. The first tap stores the song and marks the button selected; the second
        // deletes the song.
        main.full_player_save.performClick()
        assertTrue(DataSource().isSongOnairExists(song))
        assertTrue(main.full_player_save.isSelected)
        main.full_player_save.performClick()
        assertFalse(DataSource().isSongOnairExists(song))
    }

    @Test
    fun theServicePlaysOnInTheForegroundOnceTheActivityIsGone() {
        Host.launchApp().content.requireView().main_onair_play_button.performClick()
        // Once the activity is destroyed, the service must go on playing in the foreground. Its
        // notification must be titled with the station name.
        Host.main.pause().stop().destroy()
        assertTrue(Host.service.isPlaying())
        val service = shadowOf(Host.service)
        assertFalse(service.isForegroundStopped)
        val notification = shadowOf(Host.service.getSystemService(NotificationManager::class.java)).getNotification(service.lastForegroundNotificationId)
        assertEquals("Telestense Radio", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun aReboundActivityShowsTheServicesStation() {
        // A separate activity is built from the launched app's intent, so it can be torn down
        // after starting station 11.
        val first = Robolectric.buildActivity(MainActivity::class.java, Host.launchApp().intent).setup()
        first.get().onAirSections.item(0).onair_items.item(0).performClick()
        first.pause().stop().destroy()

        // The new MainActivity shows the running service's station in the mini and full player
        // without a new click.
        val main = Host.launchMain(first.intent)
        assertEquals(View.VISIBLE, main.mini_player.visibility)
        assertEquals("Telestense Classic", main.full_player_title2.text.toString())
    }

    @Test
    fun aMediaKeyTheActivityLeavesReachesThePlayer() {
        val main = Host.launchApp()
        main.content.requireView().main_onair_play_button.performClick()
        // A pause media key sent to the activity reaches the player and clears playWhenReady.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
        assertFalse(Host.service.player.playWhenReady)
        // A key that reaches a new MainActivity before the service has connected is left to the system.
        val early = Robolectric.buildActivity(MainActivity::class.java, main.intent).create().get()
        assertFalse(early.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)))
    }

    @Test
    fun theSavedTracksSectionBoundAgainLeavesItsRecycledHolderAlone() {
        // Realm is set up before launch so the song can be saved first, which gives the
        // saved-songs section one item.
        Realm.init(RuntimeEnvironment.getApplication())
        val song = SongOnair("1001", "Lina Moro", "River Lights")
        DataSource().addSongOnair(song)
        val sections = Host.launchApp().onAirSections
        val adapter = sections.adapter as MyMainScreenSectionRecyclerViewAdapter
        // Two holders come from the same adapter. Both are bound to position 3, the saved tracks
        // section, and then the recycled one is rebound to position 0.
        val recycled = adapter.onCreateViewHolder(sections, 0)
        val shown = adapter.onCreateViewHolder(sections, 0)
        adapter.onBindViewHolder(recycled, 3)
        adapter.onBindViewHolder(shown, 3)
        adapter.onBindViewHolder(recycled, 0)
        // Deleting the only saved song empties the saved list. After idling, only the holder still
        // bound to that section shows its no-content view; the rebound one keeps GONE.
        DataSource().deleteSongOnair(song)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, shown.noContentView.visibility)
        assertEquals(View.GONE, recycled.noContentView.visibility)
    }

    @Test
    fun savedSongsListOpensTheSongDialog() {
        val main = Host.launchApp()
        val preview = SongOnair("1001", "Lina Moro", "River Lights", previewUrl = backend.baseUrl + "stream_hd.mp3")
        DataSource().addSongOnair(preview)
        // Position 3 may lie past the visible part of the list, so it is scrolled into view before
        // item() looks for its holder.
        main.onAirSections.scrollToPosition(3)
        main.onAirSections.item(3).see_all.performClick()
        Host.waitFor("the saved songs") { main.content.view is RecyclerView }
        val list = main.content.view as RecyclerView

        list.item(0).performClick()
        // Listen preview plays the song's previewUrl, here the HD stream file. No station was
        // played, so recently played stays empty.
        dialogButton(R.id.listen_preview).performClick()
        assertEquals(backend.baseUrl + "stream_hd.mp3", Host.service.currentTrack.stream)
        assertEquals(0, Realm.getDefaultInstance().where<MainScreen>().findAll().size)

        list.item(0).performClick()
        // Delete in the song dialog removes the song from Realm. The list empties only later, so
        // the test waits for zero items.
        dialogButton(R.id.delete).performClick()
        Host.waitFor("the song to go") { list.adapter!!.itemCount == 0 }
        assertFalse(DataSource().isSongOnairExists(preview))
    }
}
