/*
 * Fetches a list of podcasts from a URL through API and shows it in a RecyclerView wrapped in a
 * swipe-to-refresh layout. newInstance stores the column count, URL and title in the arguments,
 * and onCreate reads them back before onCreateView runs. onCreateView sets the action bar title,
 * starts the first fetch and attaches an adapter. The adapter holds the same podcasts list that
 * the callback refills in place. A failed fetch stops the spinner and opens a dialog whose retry
 * button repeats the same request with the same callback.
 */
package net.zalmeza.telestense.ui.fragments

import android.content.Context
import android.os.Bundle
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
import net.zalmeza.telestense.model.Podcast

/**
 * Bundle key for the action bar title; it is file-private, while the column and URL keys are
 * public in the companion.
 */
private const val ARG_TITLE = "title"

class PodcastsFragment : Fragment() {
    /**
     * Host activity, set in onAttach and cleared in onDetach; passed to the adapter when the list
     * is built.
     */
    private var listener: OnPodcastListFragmentInteractionListener? = null
    private var columnCount = 1
    private var url = ""
    private var title = ""
    private val api = API()
    /**
     * The callback changes this list's contents rather than reassigning it, so the adapter, which
     * was given this reference, sees the new items.
     */
    private var podcasts = mutableListOf<Podcast>()

    /**
     * Both branches reach views through the nullable view, so a response arriving when there is no
     * view skips the UI updates instead of crashing.
     */
    private val callback = object : ApiCallback<List<Podcast>> {
        override fun onError(error: String) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
            showError()
        }

        override fun onSuccess(model: List<Podcast>) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
            // Clearing first makes each load replace the list: a refresh that returns 3 podcasts
            // after an earlier 5 leaves 3.
            podcasts.clear()
            podcasts.addAll(model)
            view?.findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt yields 0 when the key is absent, which the layout choice below treats the
            // same as 1.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            url = it.getString(ARG_URL) ?: ""
            title = it.getString(ARG_TITLE) ?: ""
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (this.activity as AppCompatActivity).supportActionBar?.title = title
        val view = inflater.inflate(R.layout.fragment_podcast_list, container, false)


        // The spinner is switched on before the request so that either callback branch can switch
        // it off.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        api.getPodcasts(url, callback)

        // Set the adapter
        if (view.findViewById<RecyclerView>(R.id.list) is RecyclerView) {
            with(view.findViewById<RecyclerView>(R.id.list)) {
                layoutManager = when {
                    // A count of 1 or less gives a single-column list; 3 would give a three-column
                    // grid.
                    columnCount <= 1 -> LinearLayoutManager(view.context)
                    else -> GridLayoutManager(view.context, columnCount)
                }
                adapter = MyPodcastRecyclerViewAdapter(podcasts, listener)
            }
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            // Pull-to-refresh reuses the same URL and callback, so results replace the list just
            // as on the first load.
            setOnRefreshListener { api.getPodcasts(url, callback) }
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface fails immediately on attach.
        if (context is OnPodcastListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    /**
     * Not cancelable, so only a button closes it; retry restarts the spinner and the fetch, while
     * the negative button only closes the dialog and keeps the current list.
     */
    fun showError() {
        // Returns without showing anything when the fragment has no context.
        val context: Context? = context ?: return
        val alertDialogBuilder = AlertDialog.Builder(context!!)
        alertDialogBuilder
            .setMessage(context.getString(R.string.base_error))
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.base_retry)) { _, _ ->
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.apply {
                    isRefreshing = true
                }
                api.getPodcasts(url, callback)
            }
            .setNegativeButton(context.getString(R.string.tracks_dialog_cancel)) { dialog, _ -> dialog.cancel() }
        val dialog: AlertDialog = alertDialogBuilder.create()
        dialog.setTitle(context.getString(R.string.base_error_title))
        dialog.show()
    }


    interface OnPodcastListFragmentInteractionListener {
        fun onPodcastListFragmentInteraction(item: Podcast)
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"
        const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(columnCount: Int, url: String, title: String) =
            PodcastsFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                    putString(ARG_URL, url)
                    putString(ARG_TITLE, title)
                }
            }
    }
}
