/*
 * Shows a radio station's on-air screen: the station name, a station logo that is reloaded on a
 * timer, an optional list of main-screen sections and a play button. The Radio and action-bar
 * title arrive in the arguments bundle built by newInstance. onCreateView builds the layout,
 * decides which parts are visible, and starts two main-looper Handler loops that repost
 * themselves: one reloads the on-air picture with Glide, and the other calls API.getMainScreen,
 * whose callback stops the refresh spinner and refills the adapter. The host activity must
 * implement OnFragmentInteractionListener, which receives play-button clicks, and player state
 * comes back through updateOnAirButtonState.
 */
package net.zalmeza.telestense.ui.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.Player

import net.zalmeza.telestense.Config
import net.zalmeza.telestense.R
import net.zalmeza.telestense.api.API
import net.zalmeza.telestense.api.ApiCallback
import net.zalmeza.telestense.model.MainScreen
import net.zalmeza.telestense.model.Radio
import net.zalmeza.telestense.model.SongOnair
import net.zalmeza.telestense.ui.views.MainScreenPlayButton
import net.zalmeza.telestense.ui.views.OnAirPlayButtonState

class OnAirFragment : Fragment() {

    private var columnCount = 1

    private var listener: OnFragmentInteractionListener? = null
    private var sectionListener: OnSectionInteractionListener? = null
    /**
     * Both handlers stay null until onCreateView creates them, so the posts in onAttach do nothing
     * on the first attach.
     */
    private var mainScreenHandler: Handler? = null
    private var pictureHandler: Handler? = null
    private var radio: Radio? = null
    /**
     * Assigned only when the radio has main content; the API callback reads it.
     */
    private lateinit var adapter: MyMainScreenSectionRecyclerViewAdapter
    private var title: String = ""
    /**
     * Kept on the fragment rather than the view, so a recreated view starts with the last known
     * player state.
     */
    private var currentOnAirButtonState: OnAirPlayButtonState = OnAirPlayButtonState.STOPPED

    private val api: API = API()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            radio = it.getParcelable(ARG_RADIO)
            title = it.getString(ARG_TITLE) ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity).supportActionBar?.title = title

        val rootView = inflater.inflate(R.layout.fragment_on_air, container, false)

        radio?.let { radio ->
            rootView.run {
                // Populate radio data
                this.findViewById<TextView>(R.id.radio_name).text = radio.stationName

                // Setup default background
                this.findViewById<View>(R.id.bgView).alpha = Config.mainScreenBgAlpha.toFloat()
                this.findViewById<ImageView>(R.id.bgImage).visibility = View.VISIBLE

                if (radio.fullScreenPlayer || radio.mainContentCount==0) {
                    this.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled=false
                }
                // Populate data
                if (radio.mainContentCount > 0 && this.findViewById<RecyclerView>(R.id.onair_section) is RecyclerView) {
                    with(this.findViewById<RecyclerView>(R.id.onair_section)) {
                        // columnCount is 1 in this class, so a vertical LinearLayoutManager is
                        // chosen; values above 1 would give a grid with that many columns.
                        layoutManager = when {
                            columnCount <= 1 -> LinearLayoutManager(context)
                            else -> GridLayoutManager(context, columnCount)
                        }
                    }
                    this@OnAirFragment.adapter = MyMainScreenSectionRecyclerViewAdapter(
                        context,
                        radio,
                        radio.mainScreenList,
                        sectionListener
                    )
                    this.findViewById<RecyclerView>(R.id.onair_section).adapter = this@OnAirFragment.adapter
                }
                // When there is nothing to list, recently played or save track, a compact layout
                // is used. The list and background are hidden, and the top section is stacked
                // vertically. The logo fills the width and keeps its aspect ratio through
                // adjustViewBounds.
                if (radio.mainContentCount==0 && !radio.recentlyPlayed && !radio.saveTrack){
                    this.findViewById<RecyclerView>(R.id.onair_section).visibility=View.GONE
                    this.findViewById<ImageView>(R.id.bgImage).visibility = View.GONE
                    this.findViewById<LinearLayout>(R.id.top_section_linear).orientation=LinearLayout.VERTICAL
                    this.findViewById<LinearLayout>(R.id.top_section_linear).layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT
                    this.findViewById<RelativeLayout>(R.id.top_section).layoutParams.height= ViewGroup.LayoutParams.WRAP_CONTENT
                    this.findViewById<ImageView>(R.id.station_logo).layoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT
                    this.findViewById<ImageView>(R.id.station_logo).layoutParams.height= ViewGroup.LayoutParams.WRAP_CONTENT
                    this.findViewById<ImageView>(R.id.station_logo).adjustViewBounds=true
                }

                this.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).run {
                    if (this.isEnabled){
                        setOnRefreshListener {
                            api.getMainScreen(radio, callback)
                        }
                    }
                }

                // Load logo of the station
                if (radio.onairPicture.isNotEmpty() && radio.onairPictureRefresh > 0) {
                    // Pending runs on the previous handler are removed before it is replaced, so a
                    // second onCreateView does not leave an older loop running beside the new one.
                    pictureHandler?.removeCallbacks(updatePictureTask)
                    pictureHandler = Handler(Looper.getMainLooper())
                    pictureHandler?.post(updatePictureTask)
                }

                // Main screen content refresh
                if (radio.mainContentCount!=0 && radio.mainScreenContentRefresh > 0) {
                    mainScreenHandler?.removeCallbacks(updateMainScreenTask)
                    mainScreenHandler = Handler(Looper.getMainLooper())
                    mainScreenHandler?.post(updateMainScreenTask)
                }
            }
        }

        //Setup main player button
        val playBtn: MainScreenPlayButton = rootView.findViewById(R.id.main_onair_play_button)
        // The click goes to the host only if it is attached; after onDetach, listener is null and
        // clicks are ignored.
        playBtn.setOnClickListener({
            listener?.run {
                onPlayButton(rootView.findViewById(R.id.main_onair_play_button))
            }
        })
        playBtn?.run {
            playBtn.setState(currentOnAirButtonState)
        }
        return rootView
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
        if (context is OnSectionInteractionListener) {
            sectionListener = context
        }
        // On reattach with handlers already created, both loops restart at once; they were stopped
        // in onDetach.
        pictureHandler?.post(updatePictureTask)
        mainScreenHandler?.post(updateMainScreenTask)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        pictureHandler?.removeCallbacks(updatePictureTask)
        mainScreenHandler?.removeCallbacks(updateMainScreenTask)
    }


    /**
     * Repeats only while the radio, a context and the logo view all exist; if any is missing it
     * does not repost, and the loop ends. Disk and memory caches are skipped so each run fetches
     * the picture again. The logo's current drawable is used as the placeholder, so the old image
     * stays visible while the new one loads.
     */
    private val updatePictureTask: Runnable = object : Runnable {
        override fun run() {
            if (radio != null && context !=null && this@OnAirFragment.view?.findViewById<ImageView>(R.id.station_logo) != null) {
                val requestOptions = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(this@OnAirFragment.view!!.findViewById<ImageView>(R.id.station_logo).drawable)

                Glide.with(context!!)
                    .load(radio!!.onairPicture)
                    .apply(requestOptions)
                    .into(this@OnAirFragment.view!!.findViewById<ImageView>(R.id.station_logo))

                // The refresh value is in seconds, so onairPictureRefresh = 30 gives a delay of
                // 30000 ms.
                pictureHandler?.postDelayed(this, radio!!.onairPictureRefresh * 1000L)
            }
        }
    }
    /**
     * Unlike the picture task, this reposts whenever radio is set, even with no view. The first
     * run, posted from onCreateView, fetches right away; mainScreenContentRefresh = 60 then
     * repeats every 60000 ms.
     */
    private val updateMainScreenTask = object : Runnable {
        override fun run() {
            radio?.let {
                api.getMainScreen(it, callback)
                mainScreenHandler?.postDelayed(this, it.mainScreenContentRefresh * 1000L)
            }
        }
    }

    /**
     * Maps ExoPlayer states to the button. ENDED and IDLE show stopped, and BUFFERING shows
     * loading. READY shows playing only if playWhenReady is true; a paused player is READY with
     * playWhenReady false and shows stopped. The state is stored even when there is no view yet.
     */
    fun updateOnAirButtonState(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_ENDED -> {
                currentOnAirButtonState = OnAirPlayButtonState.STOPPED
            }
            Player.STATE_IDLE -> {
                currentOnAirButtonState = OnAirPlayButtonState.STOPPED
            }
            Player.STATE_BUFFERING -> {
                currentOnAirButtonState = OnAirPlayButtonState.LOADING
            }
            Player.STATE_READY -> {
                currentOnAirButtonState = if (playWhenReady) OnAirPlayButtonState.PLAYING else OnAirPlayButtonState.STOPPED
            }
        }

        view?.run {
            this.findViewById<MainScreenPlayButton>(R.id.main_onair_play_button)?.run {
                this.setState(currentOnAirButtonState)
            }
        }
    }

    /**
     * Changes only the visible button, not currentOnAirButtonState, so a rebuilt view shows the
     * stored state again.
     */
    fun resetOnAirButtonState(){
        view?.run {
            this.findViewById<MainScreenPlayButton>(R.id.main_onair_play_button)?.run {
                this.setState(OnAirPlayButtonState.STOPPED)
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)

        fun onPlayButton(button: MainScreenPlayButton)
    }
    /**
     * Optional for the host; if it is not implemented, sectionListener stays null and is passed to
     * the adapter as is.
     */
    interface OnSectionInteractionListener {

        fun onSeeAllInteraction(title: String)
        fun onMainScreen(item: MainScreen)
        fun onSongOnair(item: SongOnair)
    }

    companion object {
        private const val ARG_RADIO = "radio"
        private const val ARG_TITLE = "title"

        /**
         * The Radio is put in the bundle as a Parcelable, so it is read back in onCreate as a
         * separate object from the caller's.
         */
        @JvmStatic
        fun newInstance(radio: Radio, title: String) =
            OnAirFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_RADIO, radio)
                    putString(ARG_TITLE, title)
                }
            }
    }
    /**
     * Shared by the timed refresh and pull-to-refresh, and both outcomes stop the refresh spinner.
     */
    private val callback: ApiCallback<Radio> = object : ApiCallback<Radio> {
        override fun onSuccess(model: Radio) {
            val swipeRefresh: SwipeRefreshLayout? =
                this@OnAirFragment.view?.findViewById(R.id.swipe_refresh_layout)
            swipeRefresh?.isRefreshing = false
            // The adapter list is replaced and redrawn only when it differs from the fragment's
            // radio list, which avoids a full redraw when nothing changed.
            radio?.mainScreenList?.let {
                if (this@OnAirFragment.adapter.mValues != it) {
                    this@OnAirFragment.adapter.mValues.clear()
                    this@OnAirFragment.adapter.mValues.addAll(it)
                    this@OnAirFragment.adapter.notifyDataSetChanged()
                }
            }
        }

        // On failure only the spinner is stopped; the list keeps its previous contents.
        override fun onError(error: String) {
            val swipeRefresh: SwipeRefreshLayout? =
                this@OnAirFragment.view?.findViewById(R.id.swipe_refresh_layout)
            swipeRefresh?.isRefreshing = false
        }
    }
}
