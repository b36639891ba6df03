/*
 * Shows the episode list for one podcast or one VOD entry passed in the fragment arguments,
 * loading it through API into a RecyclerView inside a SwipeRefreshLayout. onCreate reads the
 * arguments. onCreateView sets the action bar title, starts the request for whichever of podcast
 * or vod is non-null, and gives the adapter the fragment's own episodes list. The shared callback
 * then either refills that list in place and notifies the adapter, or stops the spinner and opens
 * a retry dialog. Pull to refresh and the dialog's retry button send the same request again
 * through the same callback.
 */
package net.zalmeza.telestense.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import net.zalmeza.telestense.R
import net.zalmeza.telestense.api.API
import net.zalmeza.telestense.api.ApiCallback
import net.zalmeza.telestense.model.Episode
import net.zalmeza.telestense.model.Podcast
import net.zalmeza.telestense.model.StationType
import net.zalmeza.telestense.model.VOD

/**
 * ARG_TITLE is private to this file, while the other argument keys live in the companion;
 * newInstance writes all of them and onCreate reads them back under the same keys.
 */
private const val ARG_TITLE = "title"

/**
 * A fragment representing a list of Items.
 *
 * Activities containing this fragment MUST implement the [OnEpisodeListFragmentInteractionListener]
 * interface.
 */
class EpisodeFragment : Fragment() {
    /**
     * Number of grid columns; any value of 1 or less gives a single-column list in onCreateView.
     */
    private var columnCount = 1
    private var parentIndex = 0
    private var title: String = ""
    private var listener: OnEpisodeListFragmentInteractionListener? = null
    private val api: API = API()
    /**
     * The adapter is given this same list object, so new data must be written into it in place
     * rather than by assigning a new list, or the adapter would not see it.
     */
    private var episodes: MutableList<Episode> = ArrayList()
    private var vod: VOD? = null
    private var podcast: Podcast? = null
    /**
     * Set in onCreateView only when podcast or vod is present; the callback reads it, and the
     * callback only fires after one of those requests has started.
     */
    private lateinit var type: StationType
    /**
     * One callback serves the first load, pull to refresh and the dialog's retry; view lookups go
     * through view? because a response can arrive after the fragment's view is gone.
     */
    private val callback: ApiCallback<List<Episode>> = object : ApiCallback<List<Episode>> {
        override fun onSuccess(model: List<Episode>) {
            val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            if (swipeLayout != null) {
                swipeLayout.isRefreshing = false
            }
            // Clearing and then adding keeps the list object the adapter holds; a result of 3
            // episodes leaves exactly 3 rows and replaces any earlier ones.
            episodes.clear()
            episodes.addAll(model)
            // Each episode is stamped with the source type chosen in onCreateView.
            for (episode: Episode in episodes) {
                episode.type = type
            }
            val list = view?.findViewById<RecyclerView>(R.id.list)
            if (list != null) {
                val adapter = list.adapter
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // The error string is ignored; the spinner is stopped and a generic retry dialog is shown.
        override fun onError(error: String) {
            val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            if (swipeLayout != null) {
                swipeLayout.isRefreshing = false
            }
            showError();
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field keeps its default: one column, an empty title, and no
        // podcast or vod, so no request is made; a missing int key reads as 0.
        arguments?.also { bundle ->
            columnCount = bundle.getInt(ARG_COLUMN_COUNT)
            parentIndex = bundle.getInt(ARG_PARENT_INDEX)
            // as? gives null when the stored parcelable is absent or of another type.
            podcast = bundle.getParcelable<Parcelable>(ARG_PODCAST) as? Podcast
            vod = bundle.getParcelable<Parcelable>(ARG_VOD) as? VOD
            title = bundle.getString(ARG_TITLE,"")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The host is cast to AppCompatActivity, so a host of any other type throws
        // ClassCastException here.
        val activity = this.activity as AppCompatActivity
        val supportActionBar = activity.getSupportActionBar()
        supportActionBar?.setTitle(title);
        val view = inflater.inflate(R.layout.fragment_episode_list, container, false)
        // The spinner is switched on before the request so it shows while loading, and the
        // callback switches it off.
        podcast?.let { podcast ->
            type = StationType.PODCAST
            val swipeLayout =
                view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            swipeLayout.isRefreshing = true
            api.getPodcastDetail(
                    podcast,
                    callback
            )
        }
        vod?.let { vod ->
            type = StationType.VOD
            val swipeLayout =
                view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            swipeLayout.isRefreshing = true
            api.getVODDetail(
                    vod,
                    callback
            )
        }

        // Set the adapter
        val list = view.findViewById<RecyclerView>(R.id.list)
        // The is check also filters out null, since findViewById returns null when the id is not
        // found.
        if (list is RecyclerView) {
            with(list) {
                // Example: columnCount 3 gives a 3-column grid, while 0 (read when the argument is
                // missing) or 1 gives a vertical list.
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(view.context)
                    else -> GridLayoutManager(view.context, columnCount)
                }
                adapter =
                    MyEpisodeRecyclerViewAdapter(
                        episodes,
                        listener
                    )
            }
        }
        val swipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The swipe gesture turns the spinner on by itself, so the listener only needs to send the
        // request again.
        swipeLayout.setOnRefreshListener(
                SwipeRefreshLayout.OnRefreshListener {
                    podcast?.let {
                        api.getPodcastDetail(
                                podcast!!,
                                callback)
                    }
                    vod?.let {
                        api.getVODDetail(
                                vod!!,
                                callback);
                    }
                }
        )

        return view
    }

    /**
     * The host must implement the listener, or attaching fails with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnEpisodeListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                    context.toString() +
                            " must implement OnListFragmentInteractionListener"
            )
        }
    }

    /**
     * Drops the host reference on detach; the adapter still holds the listener it was given in
     * onCreateView.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnEpisodeListFragmentInteractionListener {
        fun onEpisodeListFragmentInteraction(item: Episode)
    }

    /**
     * Returns without showing a dialog when the fragment has no context.
     */
    fun  showError(){
        val context = this.context?: return;
        val builder = AlertDialog.Builder(context)
        // The dialog is not cancelable, so only its buttons close it: retry turns the spinner back
        // on and resends whichever request applies, and cancel only dismisses the dialog.
        builder.setMessage(context.getString(R.string.base_error))
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.base_retry)) { _dialog, _id ->
                val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                if (swipeLayout != null) {
                    swipeLayout.isRefreshing = true
                }
                podcast?.let {
                    api.getPodcastDetail(
                            podcast!!,
                            callback)
                }
                vod?.let {
                    api.getVODDetail(
                            vod!!,
                            callback);
                }
            }
            .setNegativeButton(context.getString(R.string.tracks_dialog_cancel)) { dialog, id ->
                dialog.cancel()
            }
        val alert: AlertDialog = builder.create()
        alert.setTitle(context.getString(R.string.base_error_title))
        alert.show()
    }
    companion object {

        const val ARG_COLUMN_COUNT = "column-count"
        const val ARG_PARENT_INDEX = "parent-index"
        const val ARG_VOD = "vod"
        const val ARG_PODCAST = "pocast"

        /**
         * Packs every argument into a Bundle that onCreate reads back; podcast and vod may each be
         * null, and a non-null one decides which request runs.
         */
        @JvmStatic
        fun newInstance(parentIndex: Int,podcast:Podcast?,vod:VOD?,columnCount: Int,title:String): EpisodeFragment {
            val fragment = EpisodeFragment()
            val args = Bundle()
            args.putInt(ARG_COLUMN_COUNT, columnCount)
            args.putInt(ARG_PARENT_INDEX, parentIndex)
            args.putParcelable(ARG_PODCAST,podcast)
            args.putParcelable(ARG_VOD, vod)
            args.putString(ARG_TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }
}
