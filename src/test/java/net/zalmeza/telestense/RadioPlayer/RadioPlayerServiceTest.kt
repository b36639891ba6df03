package net.zalmeza.telestense.RadioPlayer

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.media.MediaBrowserCompat
import android.media.session.MediaSession

import androidx.media.MediaBrowserServiceCompat

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext

import net.zalmeza.telestense.host.BackendServer
import net.zalmeza.telestense.host.Host
import net.zalmeza.telestense.host.ShadowSessionManager
import net.zalmeza.telestense.model.SongOnair
import net.zalmeza.telestense.model.Station
import net.zalmeza.telestense.model.StationType

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import org.xmlpull.v1.XmlPullParser

@RunWith(RobolectricTestRunner::class)
class RadioPlayerServiceTest {
    private lateinit var backend: BackendServer
    private lateinit var service: RadioPlayerService
    private val app = RuntimeEnvironment.getApplication()
    private val songs = mutableListOf<SongOnair?>()
    private val castChanges = mutableListOf<Boolean>()

    @Before
    fun start() {
        backend = Host.startBackend()
        service = Host.playerService()
        service.addListener(object : RadioPlayerService.OnRadioPlayerServiceUpdateListener {
            override fun onSongOnAirUpdate(songOnair: SongOnair?) { songs.add(songOnair) }
            override fun onCastPlayerChange(isCastPlayer: Boolean) { castChanges.add(isCastPlayer) }
        })
    }

    @After
    fun stopBackend() = backend.close()

    private fun station(songOnair: String) = Station(
        1, "Telestense Radio", "Live", StationType.RADIO, backend.baseUrl + "stream.mp3", null,
        backend.baseUrl + songOnair, backend.baseUrl + "pictures/cover.png", null
    )

    @Test
    fun theSongOnAirReachesTheListenerAndTheCurrentTrack() {
        service.songAirRefresh = 10
        service.prepare(station("song_onair.php"))
        service.play()
        Host.waitFor("the song on air") { songs.isNotEmpty() }
        val song = songs.single()!!
        assertEquals(song, service.currentSongOnair)
        Host.waitFor("the artwork") { service.currentTrack.bitmap != null }
        assertEquals(song.trackName, service.currentTrack.title)
        assertEquals(song.artistName, service.currentTrack.description)
    }

    @Test
    fun aFailedSongOnAirGivesNull() {
        service.songAirRefresh = 10
        service.prepare(station("no_song.php"))
        service.play()
        Host.waitFor("the answer") { songs.isNotEmpty() }
        assertEquals(listOf(null), songs)
        assertNull(service.currentSongOnair)
    }

    @Test
    fun aSongWithoutArtworkStillReachesTheTrack() {
        service.songAirRefresh = 10
        service.prepare(station("jingle.php"))
        service.play()
        Host.waitFor("the track's description") { service.currentTrack.mediaDescription.title == "Station jingle" }
        assertEquals("Telestense Radio", service.currentTrack.mediaMetadataCompat.getString(MediaMetadata.KEY_TITLE))
    }

    @Test
    fun theStreamsIcyHeadersReachTheLogger() {
        service.prepare(station("song_onair.php"))
        service.play()
        Host.waitFor("the icy headers", advance = true) {
            ShadowLog.getLogsForTag("XXX").any { it.msg.contains("icy-name=Telestense Radio") }
        }
    }

    @Test
    fun aMediaBrowserSeesTheTreeAndPlaysABrowsedStation() {
        // A car head unit lists the app as a media app when its manifest says so.
        val descriptor = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData.getInt("com.google.android.gms.car.application")
        val uses = app.resources.getXml(descriptor).run {
            generateSequence { next().takeIf { it != XmlPullParser.END_DOCUMENT } }.filter { it == XmlPullParser.START_TAG && name == "uses" }.map { getAttributeValue(null, "name") }.toList()
        }
        assertEquals(listOf("media"), uses)

        val component = ComponentName(app, RadioPlayerService::class.java)
        val intent = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent))
        val browser = MediaBrowserCompat(app, component, MediaBrowserCompat.ConnectionCallback(), null)
        browser.connect()
        Host.waitFor("the connection") { browser.isConnected }
        assertEquals(BROWSABLE_ROOT, browser.root)

        fun children(parent: String): List<MediaBrowserCompat.MediaItem> {
            var items: List<MediaBrowserCompat.MediaItem>? = null
            browser.subscribe(parent, object : MediaBrowserCompat.SubscriptionCallback() {
                override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) { items = children }
            })
            Host.waitFor(parent) { items != null }
            return items!!
        }
        assertEquals(listOf(STATIONS_ROOT, PODCASTS_ROOT), children(BROWSABLE_ROOT).map { it.mediaId })
        // A podcast saved by the head unit, asked for before the podcast list: nothing to show yet.
        assertEquals(listOf<String>(), children(PODCASTS_DETAILS + 21).map { it.mediaId })
        assertEquals(listOf("1", "11"), children(STATIONS_ROOT).map { it.mediaId })
        val podcasts = children(PODCASTS_ROOT)
        assertEquals(listOf("Morning talk", "Valley stories"), podcasts.map { it.description.title.toString() })
        val episodes = children(podcasts[1].mediaId!!)
        assertEquals(listOf("Valley stories: the bridge"), episodes.map { it.description.title.toString() })
        assertTrue(episodes.single().isPlayable)

        // Robolectric has no system service to route a controller's commands to the session: they
        // are handed to the session's callback as that service would.
        val handler = ReflectionHelpers.getField<Any>(service.mediaSession.mediaSession, "mCallback")
        val controls = ReflectionHelpers.getField<MediaSession.Callback>(handler, "mCallback")
        controls.onPlayFromMediaId("11", null)
        assertEquals(11, service.station?.id)
        assertTrue(service.isPlaying())
        controls.onPlayFromMediaId(episodes.single().mediaId, null)
        assertEquals(StationType.PODCAST, service.station?.stationType)
        assertEquals(backend.baseUrl + "stream.mp3", service.currentTrack.stream)
    }

    @Test
    fun aCastSessionTakesPlaybackOverAndGivesItBack() {
        val castContext = CastContext.getSharedInstance(app)
        service.setupCastPlayer(PlayerControlView(app), castContext)
        service.prepare(station("song_onair.php"))
        service.play()
        val device = Shadow.extract<ShadowSessionManager>(castContext.sessionManager)

        device.startSession()
        assertEquals(listOf(true), castChanges)
        assertEquals(Player.STATE_IDLE, service.player.playbackState)
        val media = device.queue.single().media!!
        assertEquals(backend.baseUrl + "stream.mp3", media.contentId)
        assertEquals("Live", media.metadata!!.getString(MediaMetadata.KEY_TITLE))
        assertEquals("Telestense Radio", media.metadata!!.getString(MediaMetadata.KEY_ARTIST))

        device.endSession()
        assertEquals(listOf(true, false), castChanges)
        assertTrue(service.isPlaying())
    }
}
