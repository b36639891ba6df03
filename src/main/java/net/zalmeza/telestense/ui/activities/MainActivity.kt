/*
 * Hosts the app's main screen: a navigation drawer built from the Radio object passed in the
 * launch intent, a content area that swaps fragments, and a mini player with a slide-up full
 * player, both driven by a bound playback service. Fragment callbacks send the user's picks to
 * play(). play() sends radio and podcast streams to the bound RadioPlayer and TV or VOD streams to
 * VideoViewActivity. The service is started and bound in onStart. radioPlayer and its listeners
 * exist only after onServiceConnected runs, and onStop unbinds. Three updateUI overloads keep both
 * player views in step with the current station, the current song and the playback state.
 */
package net.zalmeza.telestense.ui.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.material.navigation.NavigationView

import kotlinx.android.synthetic.main.activity_main.*

import net.zalmeza.telestense.R
import net.zalmeza.telestense.RadioPlayer.RadioPlayer
import net.zalmeza.telestense.RadioPlayer.RadioPlayerService
import net.zalmeza.telestense.db.DataSource
import net.zalmeza.telestense.model.Episode
import net.zalmeza.telestense.model.MainScreen
import net.zalmeza.telestense.model.MainScreenType
import net.zalmeza.telestense.model.MenuType
import net.zalmeza.telestense.model.Podcast
import net.zalmeza.telestense.model.Radio
import net.zalmeza.telestense.model.SongOnair
import net.zalmeza.telestense.model.Station
import net.zalmeza.telestense.model.StationType
import net.zalmeza.telestense.model.VOD
import net.zalmeza.telestense.ui.fragments.EpisodeFragment
import net.zalmeza.telestense.ui.fragments.OnAirFragment
import net.zalmeza.telestense.ui.fragments.PodcastsFragment
import net.zalmeza.telestense.ui.fragments.SavedSongsFragment
import net.zalmeza.telestense.ui.fragments.StationsFragment
import net.zalmeza.telestense.ui.fragments.VODFragment
import net.zalmeza.telestense.ui.fragments.WebViewFragment
import net.zalmeza.telestense.ui.views.MainScreenPlayButton

/**
 * Implements every fragment callback interface so each fragment can hand its selections back here.
 * radio and sharedPreferences are set in onCreate, but radioPlayer is set only when the service
 * connects.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, OnAirFragment.OnFragmentInteractionListener, StationsFragment.OnListFragmentInteractionListener, PodcastsFragment.OnPodcastListFragmentInteractionListener, VODFragment.OnVODListFragmentInteractionListener, EpisodeFragment.OnEpisodeListFragmentInteractionListener, OnAirFragment.OnSectionInteractionListener, SavedSongsFragment.OnSavedSongsFragmentInteractionListener {

    /**
     * Read from the "radio" intent extra in onCreate. Its flags decide the menu, full-screen mode,
     * track saving, recently-played recording and song refresh.
     */
    private lateinit var radio: Radio
    /**
     * Assigned in onServiceConnected. Reading it earlier, for example from a fragment callback
     * that fires before the bind completes, throws UninitializedPropertyAccessException.
     */
    private lateinit var radioPlayer: RadioPlayer
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * True between onServiceConnected and either onServiceDisconnected or onStop. It guards
     * unbindService and key dispatch to the player.
     */
    private var isRadioPlayerServiceBound = false

    /**
     * Last song passed to updateUI(SongOnair?). The full player's save button adds or removes this
     * value.
     */
    private var currentSongOnair: SongOnair? = null
    /**
     * Station the player views describe. play() and a service reconnect set it. It is cleared for
     * video streams, so a later null song makes the views fall back to radio.station.
     */
    private var currentStation: Station? = null

    /**
     * Picking a station in a list starts playback at once.
     */
    override fun onListFragmentInteraction(item: Station) {
        item?.let {
            play(it)
        }
    }

    /**
     * Opens the episode list for the podcast on top of the current content, with null in the VOD
     * slot. Adding the transaction to the back stack lets Back return to the podcast list.
     */
    override fun onPodcastListFragmentInteraction(item: Podcast) {
        item?.let {
            val fragment: Fragment = EpisodeFragment.newInstance(0, it, null, 1, it.title)
            supportFragmentManager.beginTransaction().replace(R.id.flContent, fragment, "PodcastDetailEpisodeFragment")
                    .addToBackStack(null).commit()
        }
    }

    /**
     * Same flow as for podcasts, but the VOD goes in the second slot and the podcast slot is null.
     */
    override fun onVODListFragmentInteraction(item: VOD) {
        item?.let {
            val fragment: Fragment = EpisodeFragment.newInstance(0, null, it, 1, it.title)
            supportFragmentManager.beginTransaction().replace(R.id.flContent, fragment, "VODDetailEpisodeFragment")
                    .addToBackStack(null).commit()
        }
    }

    /**
     * An episode plays through the Station object it exposes.
     */
    override fun onEpisodeListFragmentInteraction(item: Episode) {
        item?.let {
            play(it.station)
        }
    }

    /**
     * Toggles the main station. If anything is playing it is stopped first; when the stopped
     * station is the main one, that stop is the whole action. Example: a podcast is playing, so
     * its id differs from radio.station.id, and the code stops it and then starts radio.station.
     * If nothing is playing, the main station starts.
     */
    override fun onPlayButton(button: MainScreenPlayButton) {

        if (radioPlayer.isPlaying) {
            radioPlayer.stop()
            if (radioPlayer.station?.id == radio.station.id) {
                return
            }
            play(radio.station)
        } else {
            play(radio.station)
        }
    }

    /**
     * Opens the saved-songs list on the back stack, so Back returns to the section that asked for
     * it.
     */
    override fun onSeeAllInteraction(title: String) {
        val fragment: Fragment = SavedSongsFragment.newInstance(1, title)
        supportFragmentManager.beginTransaction().replace(R.id.flContent, fragment, "SavedSongsFragment")
                .addToBackStack(null).commit()
    }

    override fun onMainScreen(mainScreen: MainScreen) {
        handleMainScreen(mainScreen)
    }

    override fun onSongOnair(songOnair: SongOnair) {
        showSongOnairDialog(songOnair)
    }

    override fun onSavedSongsListFragmentInteraction(songOnair: SongOnair) {
        showSongOnairDialog(songOnair)
    }

    /**
     * Shows a dialog for one song. Each of its buttons dismisses the dialog after acting: cancel
     * does nothing else, delete removes the song from the data source, a third opens trackViewUrl
     * with ACTION_VIEW, and a fourth plays the song's preview station.
     */
    private fun showSongOnairDialog(songOnair: SongOnair) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@MainActivity)
        builder.setTitle(songOnair.trackName)
        builder.setMessage(songOnair.artistName)
        val dialog: AlertDialog = builder.create()
        val view: View = layoutInflater.inflate(R.layout.dialog_layout, findViewById(R.id.root))
        dialog.setView(view)
        view.findViewById<Button>(R.id.cancel).setOnClickListener(DismissDialogClickListener(dialog))
        view.findViewById<Button>(R.id.delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dataSource.deleteSongOnair(songOnair)
                dialog.dismiss()
            }
        });
        view.findViewById<Button>(R.id.apple_music).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val uri = Uri.parse(songOnair.trackViewUrl)
                val launchBrowser = Intent(Intent.ACTION_VIEW, uri)
                startActivity(launchBrowser)
                dialog.dismiss()
            }
        });
        view.findViewById<Button>(R.id.listen_preview).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Passing false keeps a preview out of the recently-played list.
                play(songOnair.station, false)
                dialog.dismiss()
            }
        });
        dialog.show()
    }

    /**
     * Compares the player's station id with radio.id. The result is false while the player has no
     * station. updateOnAirButtonState uses it to decide whether the On Air button mirrors
     * playback.
     */
    fun isMainStation(): Boolean = radioPlayer.station?.id == radio.id

    /**
     * Caches fragments by navigation item id, which is the index into radio.menu.items. Each
     * section's fragment is created once and then reused, so it keeps its instance between
     * selections.
     */
    private val fragments = HashMap<Int, Fragment>()
    /**
     * Store for saved songs and recently played entries, shared by the dialog, the save button and
     * play().
     */
    private val dataSource = DataSource()
    private var myPreferences = "myPrefs"
    /**
     * Minimum downward travel, in pixels, that a fling on the full player needs before it
     * collapses or expands the player.
     */
    val SWIPE_MIN_DISTANCE : Int = 120
    /**
     * Minimum vertical fling speed, in pixels per second, paired with SWIPE_MIN_DISTANCE in
     * setupListners.
     */
    val SWIPE_THRESHOLD_VELOCITY : Int = 200

    private val radioPlayerServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast works because the service returns its in-process LocalBinder, which exposes
            // the service object directly.
            val binder = service as RadioPlayerService.LocalBinder
            // Wraps the service with the seek bar view and the shared Cast context, so controls
            // and casting go through one object.
            radioPlayer = RadioPlayer(binder.service, exo_seek_bar, CastContext.getSharedInstance(this@MainActivity))
            binder.service.songAirRefresh = radio.songAirRefresh
            isRadioPlayerServiceBound = true
            // Listeners are attached before the state restore below, so later playback changes
            // reach the views.
            setupPlayerListeners()
            // A service that already holds a station was playing before this activity bound, for
            // example after the activity was recreated. The views are rebuilt from the service's
            // state instead of starting new playback.
            if (binder.service.station != null) {
                currentStation = binder.service.station
                radioPlayer.station = binder.service.station
                updateUI(binder.service.station)
                // The song update runs after the station update, so a current song's art and
                // titles overwrite the station's. A null song falls back to the station view.
                updateUI(binder.service.currentSongOnair)
                updateUI(binder.service.player.playWhenReady, binder.service.player.playbackState)
                if (binder.service.station?.stationType == StationType.PODCAST) {
                    exo_seek_bar.visibility = View.VISIBLE
                } else {
                    exo_seek_bar.visibility = View.GONE
                }
                // In drawer mode the mini player reappears. In full-screen mode the full player is
                // already visible.
                if (!radio.fullScreenPlayer) {
                    mini_player.visibility = View.VISIBLE
                }
            }
            // Full-screen mode always targets the main station. The service's station is replaced
            // only when the service has none, so ongoing playback is not swapped out.
            if (radio.fullScreenPlayer) {
                currentStation = radio.station
                radioPlayer.station = radio.station
                if (binder.service.station == null) {
                    binder.service.station = radio.station
                }
            }
        }

        // Android calls this only when the connection is lost unexpectedly, not after
        // unbindService. Removing the listeners stops a dead player from updating the views.
        override fun onServiceDisconnected(name: ComponentName) {
            isRadioPlayerServiceBound = false
            removePlayerListeners()
        }
    }

    /**
     * Forwards player state changes to the play/pause buttons and the On Air button.
     */
    val playerListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            updateUI(playWhenReady, playbackState)
        }
    }

    /**
     * A songAirRefresh of 0 turns off song-driven updates, so the views keep showing the station.
     */
    val radioPlayerListener = object : RadioPlayer.OnRadioPlayerUpdateListener {
        override fun onSongOnAirUpdate(songOnair: SongOnair?) {
            Log.d("XXX", "Called here: " + songOnair)
            if (radio.songAirRefresh != 0) {
                updateUI(songOnair)
            }
        }
    }

    /**
     * Chooses a layout mode from the radio configuration and hides save controls when saving is
     * off. The service is not bound here but in onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The cast to Radio throws if the launch intent carries no "radio" extra.
        radio = intent.getParcelableExtra<Radio>("radio") as Radio
        // Mode 0 is Context.MODE_PRIVATE. The "hd" flag is stored here.
        sharedPreferences = getSharedPreferences(myPreferences, 0)

        if (radio.fullScreenPlayer) {
            setupFullScreen()
        } else {
            setupNoneFullScreen()
        }
        // Blur starts paused because the full player starts hidden. toggleFullPlayer starts and
        // pauses it.
        blurLayout.pauseBlur()

        // Hides both the save button and its spacer, so the remaining controls close the gap.
        if (!radio.saveTrack) {
            full_player_save.visibility = View.GONE
            full_player_save_space.visibility = View.GONE
        }

        CastButtonFactory.setUpMediaRouteButton(applicationContext, full_player_cast)
    }

    /**
     * Drawer-mode setup: wires the drawer toggle, builds the menu from radio.menu and attaches
     * fling handling to the full player. It then opens the first section so the content area is
     * not empty at launch.
     */
    fun setupNoneFullScreen() {
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)

        setupMenu()
        setupListners()

        full_player.visibility = View.GONE
        full_player_full_screen_title.visibility = View.GONE

        // Item ids equal list indexes (see setupMenu), so getItem(0) and findItem(0) both refer to
        // the first configured entry.
        if (radio.menu.items.isNotEmpty()) {
            val menuItem: MenuItem = nav_view.menu.getItem(0)
            onNavigationItemSelected(menuItem)
            supportActionBar?.title = radio.menu.items[0].label
            nav_view.menu.findItem(0).isChecked = true
        }
    }

    /**
     * Full-screen mode keeps the full player shown for good. The close button is hidden so it
     * cannot be collapsed, and no drawer, menu or fling handling is set up.
     */
    fun setupFullScreen() {
        full_player.visibility = View.VISIBLE
        supportActionBar?.hide()
        exo_seek_bar.visibility = View.GONE
        full_player_close.visibility = View.GONE
        full_player_full_screen_title.visibility = View.VISIBLE
        full_player_full_screen_title.text = radio.stationName
    }

    /**
     * Starts the service in the foreground so it can outlive this activity, then binds to it. The
     * bind finishes later, in onServiceConnected.
     */
    override fun onStart() {
        super.onStart()
        val intent = Intent(this, RadioPlayerService::class.java)
        Util.startForegroundService(this, intent)
        this.bindService(intent, radioPlayerServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // Unbinds only when bound. The service was also started, so playback can go on after
        // unbinding.
        if (isRadioPlayerServiceBound) {
            this.unbindService(radioPlayerServiceConnection)
            isRadioPlayerServiceBound = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Adds one item per radio.menu entry, with id and order equal to its index.
     * onNavigationItemSelected relies on this to index radio.menu.items. Icon names "menu0" to
     * "menu30" map to drawables of the same name, and any other name leaves the item without an
     * icon. Group 0 is made exclusively checkable so only one entry is highlighted. The header
     * shows the station name, subtitle and default cover.
     */
    private fun setupMenu() {
        var i = 0
        for (item in radio.menu.items) {
            nav_view.menu.add(0, i, i, item.label)
            when (item.icon) {
                "menu0" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu0)
                "menu1" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu1)
                "menu2" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu2)
                "menu3" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu3)
                "menu4" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu4)
                "menu5" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu5)
                "menu6" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu6)
                "menu7" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu7)
                "menu8" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu8)
                "menu9" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu9)
                "menu10" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu10)
                "menu11" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu11)
                "menu12" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu12)
                "menu13" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu13)
                "menu14" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu14)
                "menu15" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu15)
                "menu16" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu16)
                "menu17" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu17)
                "menu18" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu18)
                "menu19" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu19)
                "menu20" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu20)
                "menu21" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu21)
                "menu22" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu22)
                "menu23" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu23)
                "menu24" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu24)
                "menu25" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu25)
                "menu26" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu26)
                "menu27" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu27)
                "menu28" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu28)
                "menu29" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu29)
                "menu30" -> nav_view.menu.findItem(i).setIcon(R.drawable.menu30)
            }
            i++
        }
        nav_view.menu.setGroupCheckable(0, true, true)
        val headerView: View = nav_view.inflateHeaderView(R.layout.nav_header_main)
        headerView.findViewById<TextView>(R.id.titleTextView).text = radio.stationName
        headerView.findViewById<TextView>(R.id.subtitleTextView).text = radio.stationSubtitle
        headerView.findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.default_cover1000)
    }

    /**
     * Back first closes an open drawer, then collapses an expanded full player, and only then uses
     * the default behaviour. In full-screen mode isFullPlayerHidden stays true, so the player is
     * never collapsed here.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            if (!isFullPlayerHidden) {
                toggleFullPlayer()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Looks up the configured entry by item id, and clears the whole back stack so detail screens
     * from the previous section are not reached with Back. The fragment for the entry's menu type
     * is created on first use and cached. It then replaces the content without going on the back
     * stack.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val menuItem = radio.menu.items[item.itemId]
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = menuItem.label
        if (fragments[item.itemId] == null) {
            val fragment: Fragment = when (menuItem.menuType) {
                MenuType.ONAIR -> {
                    OnAirFragment.newInstance(radio, menuItem.label)
                }
                MenuType.ALTERNATIVE -> {
                    StationsFragment.newInstance(1, menuItem.apiURL, menuItem.label)
                }
                MenuType.PODCAST -> {
                    PodcastsFragment.newInstance(1, menuItem.apiURL, menuItem.label)
                }
                MenuType.VOD -> {
                    VODFragment.newInstance(1, menuItem.apiURL, menuItem.label)
                }
                MenuType.WEBVIEW -> {
                    WebViewFragment.newInstance(menuItem.webViewURL, menuItem.label)
                }
            }
            fragments[item.itemId] = fragment
        }
        // The cache entry exists here because it was filled just above when it was missing. The
        // label becomes the fragment tag.
        supportFragmentManager.beginTransaction().replace(R.id.flContent, fragments[item.itemId]!!, menuItem.label).commit()
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Stations without a stream are ignored entirely. Recently played is recorded only when both
     * the caller's flag and radio.recentlyPlayed are true. TV and VOD streams hide the mini
     * player, reset the audio player and open VideoViewActivity with request code 1. Radio and
     * podcast streams are stopped, loaded and played in the service player.
     */
    private fun play(station: Station, isRecentlyPlayed: Boolean = true) {
        station.stream?.let { media ->
            currentStation = station
            // The views are updated before the type branch, so video stations also refresh the
            // player views.
            updateUI(station)
            if (isRecentlyPlayed) {
                if (radio.recentlyPlayed) {
                    dataSource.updateRecentlyPlayed(station.mainScreen)
                }
            }
            when (station.stationType) {
                StationType.TV, StationType.VOD -> {
                    mini_player.visibility = View.GONE
                    radioPlayer.reset()
                    // Cleared so a later null song falls back to radio.station instead of the
                    // video that left the audio player.
                    currentStation = null
                    val intent = Intent(this@MainActivity, VideoViewActivity::class.java)
                    intent.putExtra("media", media)
                    // VideoViewActivity gets a live flag that is true only for TV, so VOD plays as
                    // on-demand media.
                    intent.putExtra("liveStream", station.stationType == StationType.TV)
                    intent.putExtra("title", station.title)
                    startActivityForResult(intent, 1)
                }

                StationType.RADIO, StationType.PODCAST -> {
                    mini_player.visibility = View.VISIBLE
                    radioPlayer.stop()
                    radioPlayer.load(station)
                    radioPlayer.play()
                    // Only podcasts can seek, so the seek bar shows for them alone.
                    if (station.stationType == StationType.PODCAST) {
                        exo_seek_bar.visibility = View.VISIBLE
                    } else {
                        exo_seek_bar.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Stores the song and then either shows its art and titles or, when it is null, redraws the
     * current station. The save button is enabled only for real songs, and it appears selected
     * when the song is already stored.
     */
    fun updateUI(songOnair: SongOnair?) {
        currentSongOnair = songOnair

        if (songOnair == null) {
            updateUI(currentStation)
        } else {
            mini_player_subtitle.visibility = View.VISIBLE
            Glide.with(applicationContext)
                    .load(songOnair.artworkUrl)
                    .into(mini_player_image)

            Glide.with(applicationContext)
                    .load(songOnair.artworkUrl)
                    .into(full_player_image)

            mini_player_title.text = songOnair.artistName
            full_player_title.text = songOnair.artistName
            mini_player_subtitle.text = songOnair.trackName
            full_player_subtitle.text = songOnair.trackName
            full_player_save.isEnabled = songOnair.isSong
            if (songOnair.isSong) {
                full_player_save.isSelected = dataSource.isSongOnairExists(songOnair)
            }
        }
    }

    /**
     * A null station means the main radio.station. The save button is disabled and cleared because
     * a station is not a saveable song. Radio stations show defaultCoverart and other types show
     * picture. The HD button is enabled only when the station has HD, and its selected state comes
     * from the "hd" preference. An empty subtitle hides the mini player's subtitle row.
     */
    private fun updateUI(station: Station?) {
        full_player_save.isEnabled = false
        full_player_save.isSelected = false

        var station : Station = station ?: radio.station
        if (station.stationType == StationType.RADIO) {
            Glide.with(applicationContext)
                    .load(station.defaultCoverart)
                    .into(mini_player_image)
            Glide.with(applicationContext)
                    .load(station.defaultCoverart)
                    .into(full_player_image)
        } else {
            Glide.with(applicationContext)
                    .load(station.picture)
                    .into(mini_player_image)
            Glide.with(applicationContext)
                    .load(station.picture)
                    .into(full_player_image)
        }

        mini_player_title.text = station.title
        full_player_title.text = station.title
        full_player_subtitle.text = station.subtitle

        if (station.title.contains("")) {
            full_player_title2.text = station.title
        } else {
            full_player_title2.text = "" + station.title
        }

        full_player_hd.isEnabled = station.hasHD
        if (station.hasHD) {
            full_player_hd.isSelected = sharedPreferences.getBoolean("hd", false)
        } else {
            full_player_hd.isSelected = false
        }

        if (station.subtitle.isEmpty()) {
            mini_player_subtitle.visibility = View.GONE
        } else {
            mini_player_subtitle.visibility = View.VISIBLE
            mini_player_subtitle.text = station.subtitle
        }
    }

    /**
     * Collapses or expands the full player on a downward fling. Example: a fling from y=300 to
     * y=450 at velocityY=800 passes, because 150 > 120 and 800 > 200, so the player toggles. An
     * upward fling gives a negative distance and is ignored.
     */
    fun setupListners() {

        // Gesture detection
        val gestureDetector = GestureDetector(this, object: GestureDetector.SimpleOnGestureListener() {

            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                if (e1 != null && e2 != null && e2.y - e1.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    toggleFullPlayer()
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }
        })

        full_player.setOnTouchListener(GestureDetectorTouchListener(gestureDetector))
    }

    /**
     * With BUFFERING or READY and playWhenReady, the pause buttons show. In every other case,
     * including ENDED and IDLE, the play buttons show. The On Air button in the first section is
     * updated first.
     */
    fun updateUI(playWhenReady: Boolean, playbackState: Int) {
        updateOnAirButtonState(playWhenReady, playbackState)
        when (playbackState) {
            Player.STATE_BUFFERING,
            Player.STATE_READY -> {
                if (playWhenReady) {
                    mini_player_pause.visibility = View.VISIBLE
                    full_player_pause.visibility = View.VISIBLE
                    mini_player_play.visibility = View.GONE
                    full_player_play.visibility = View.GONE
                } else {
                    mini_player_pause.visibility = View.GONE
                    full_player_pause.visibility = View.GONE
                    mini_player_play.visibility = View.VISIBLE
                    full_player_play.visibility = View.VISIBLE
                }
            }
            Player.STATE_ENDED,
            Player.STATE_IDLE -> {
                mini_player_pause.visibility = View.GONE
                full_player_pause.visibility = View.GONE
                mini_player_play.visibility = View.VISIBLE
                full_player_play.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Called once per connection. The mini player's pause calls stop, while the full player's
     * pause calls pause. The stop button redraws the current station before stopping. The save
     * button toggles storage of currentSongOnair and does nothing when there is no song. The HD
     * button flips the stored flag and replays the current station through play().
     */
    private fun setupPlayerListeners() {
        radioPlayer.player.addListener(playerListener)
        val pauseClickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                radioPlayer.stop()
            }
        }

        mini_player_pause.setOnClickListener(pauseClickListener)
        full_player_pause.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                radioPlayer.pause()
            }
        })

        val playClickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                radioPlayer.play()
            }
        }

        mini_player_play.setOnClickListener(playClickListener)
        full_player_play.setOnClickListener(playClickListener)

        full_player_stop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                updateUI(currentStation)
                radioPlayer.stop()
            }
        })

        full_player_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                toggleFullPlayer()
            }
        })

        mini_player.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                toggleFullPlayer()
            }
        })

        full_player_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                currentSongOnair?.let {

                    if (full_player_save.isSelected) {
                        dataSource.deleteSongOnair(it)
                        full_player_save.isSelected = false
                    } else {
                        dataSource.addSongOnair(it)
                        full_player_save.isSelected = true
                    }

                }

            }
        })

        full_player_hd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // apply() updates the in-memory preferences at once, so the read-back a few lines
                // below already sees the new value.
                val hdEnabled = !sharedPreferences.getBoolean("hd", false)
                full_player_hd.isEnabled = hdEnabled
                sharedPreferences.edit().putBoolean("hd", hdEnabled).apply()
                full_player_hd.isSelected = sharedPreferences.getBoolean("hd", false)
                currentStation?.let {
                    play(it)
                }
            }
        })

        // Song updates are registered last, after every control is wired.
        radioPlayer.addListener(radioPlayerListener)
    }

    /**
     * Undoes everything setupPlayerListeners attached, so clicks while unbound do nothing and the
     * old player stops reaching the views.
     */
    fun removePlayerListeners() {
        radioPlayer.player.removeListener(playerListener)
        radioPlayer.removeListener()
        mini_player_pause.setOnClickListener(null)
        full_player_pause.setOnClickListener(null)
        mini_player_play.setOnClickListener(null)
        full_player_play.setOnClickListener(null)
        full_player_stop.setOnClickListener(null)
        full_player_close.setOnClickListener(null)
        mini_player.setOnClickListener(null)
        full_player_save.setOnClickListener(null)
        full_player_hd.setOnClickListener(null)
    }

    override fun onFragmentInteraction(uri: Uri) {

    }

    private fun showNotImplementedToast() {
        Toast.makeText(applicationContext, "Not implemented yet!", Toast.LENGTH_SHORT).show()
    }

    /**
     * True while the full player is collapsed, which is its state at launch.
     */
    private var isFullPlayerHidden = true

    /**
     * Expanding makes the view visible, slides it up, starts the blur when the animation begins,
     * hides the action bar and brings the player to the front. Collapsing flips the flag at once
     * and shows the action bar. The view stays visible during the slide-down, and it is hidden
     * with the blur paused only when the animation ends.
     */
    fun toggleFullPlayer() {
        if (isFullPlayerHidden) {
            isFullPlayerHidden = false
            full_player.visibility = View.VISIBLE
            val anim = AnimationUtils.loadAnimation(this, R.anim.slide_up)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    blurLayout.startBlur()
                }

                override fun onAnimationEnd(animation: Animation?) {

                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

            })
            full_player.startAnimation(anim)
            supportActionBar?.hide()
            full_player.bringToFront()
        } else {
            isFullPlayerHidden = true
            val anim = AnimationUtils.loadAnimation(this, R.anim.slide_down)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) { }
                override fun onAnimationEnd(animation: Animation?) {
                    full_player.visibility = View.INVISIBLE
                    blurLayout.pauseBlur()
                }
                override fun onAnimationStart(animation: Animation?) { }

            })
            full_player.startAnimation(anim)
            supportActionBar?.show()
        }
    }

    /**
     * The activity and its views get each key first. Only unhandled keys go to the player, and
     * only while bound, which also keeps radioPlayer from being read before the first connection.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (!super.dispatchKeyEvent(event)) {
            if (isRadioPlayerServiceBound && radioPlayer.dispatchKeyEvent(event)) {
                return true
            }
        } else {
            return true
        }
        return false
    }

    private fun updateOnAirButtonState(playWhenReady: Boolean, playbackState: Int) {
        // An empty cache means no section has been opened yet, so there is no On Air fragment.
        if (fragments.isEmpty()) {
            return
        }

        // Entry 0 is the first menu section. The update applies only when that section is an
        // OnAirFragment.
        val onAirFragment: OnAirFragment = fragments[0] as? OnAirFragment ?: return

        // The On Air button mirrors playback only for the main station. Any other station resets
        // it.
        if (isMainStation()) {
            onAirFragment.updateOnAirButtonState(playWhenReady, playbackState)
        } else {
            onAirFragment.resetOnAirButtonState()
        }
    }

    /**
     * Turns a main-screen tile into an action. Radio and TV tiles need a stream and a cover,
     * either defaultCoverart or picture. Podcast and VOD tiles need media and a picture, and they
     * play through an Episode whose type is set first. Tiles missing these fields are ignored. Web
     * tiles open a WebViewFragment on the back stack, and NOTHING tiles do nothing.
     */
    private fun handleMainScreen(mainScreen: MainScreen) {
        when (mainScreen.type) {
            MainScreenType.RADIO, MainScreenType.TV -> {
                mainScreen.stream?.let { media ->
                    val coverArt = mainScreen.defaultCoverart ?: mainScreen.picture
                    coverArt?.let {
                        play(Station(mainScreen.id, mainScreen.title, mainScreen.subtitle, if (mainScreen.type == MainScreenType.RADIO) StationType.RADIO else StationType.TV, media, mainScreen.streamHd, mainScreen.songOnair, coverArt, mainScreen.picture))
                    }
                }
            }
            MainScreenType.PODCAST, MainScreenType.VOD -> {
                mainScreen.media?.let { media ->
                    mainScreen.picture?.let { picture ->
                        val episode = Episode(mainScreen.id, mainScreen.title, mainScreen.subtitle, picture, media)
                        // The type is set before reading episode.station, so the station is built
                        // with the right type for play()'s routing.
                        episode.type = if (mainScreen.type == MainScreenType.PODCAST) StationType.PODCAST else StationType.VOD
                        play(episode.station)
                    }
                }
            }
            MainScreenType.WEB -> {
                val myFragment = WebViewFragment.newInstance(mainScreen.url, mainScreen.title)
                val fragmentManager = supportFragmentManager
                fragmentManager.beginTransaction().replace(R.id.flContent, myFragment, "MainScreenWebFragment")
                        .addToBackStack(null).commit()
            }
            MainScreenType.NOTHING -> {}
        }
    }

}
