/*
 * Shows a scrollable list of on-demand items fetched from a URL, with pull-to-refresh and a retry
 * dialog on failure. newInstance stores column count, URL and title as arguments, onCreate
 * restores them, and onCreateView sets the title, builds the list and starts the first getVOD
 * request. Every request shares one API object and one callback. That callback either refills the
 * shared vods list in place and notifies the adapter, or stops the spinner and opens the error
 * dialog. Item taps reach the host activity through the listener checked in onAttach.
 */
package net.zalmeza.telestense.ui.fragments

import android.content.Context
import android.content.DialogInterface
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

import kotlin.jvm.JvmStatic

import net.zalmeza.telestense.R
import net.zalmeza.telestense.api.API
import net.zalmeza.telestense.api.ApiCallback
import net.zalmeza.telestense.model.VOD

/**
 * File-private key; newInstance writes the title under it and onCreate reads it back, falling back
 * to an empty title.
 */
private const val ARG_TITLE = "title"
/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [VODFragment.OnVODListFragmentInteractionListener] interface.
 */
class VODFragment : Fragment() {

    /**
     * Assigned in onAttach before onCreateView runs, so the adapter is built with the host
     * activity as its listener.
     */
    private var listener: OnVODListFragmentInteractionListener? = null
    private var columnCount = 1
    private var url = ""
    private var title = ""

    private val api = API();

    /**
     * The same list object goes to the adapter; the callback only clears and refills it, never
     * reassigns the field.
     */
    private var vods: MutableList<VOD> = mutableListOf()
    private val callback = object :
            ApiCallback<List<VOD>> {
        override fun onError(error: String) {
            // When the view has been destroyed this lookup is skipped, but the error dialog is
            // still attempted and needs only a context.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.let { sr -> sr.isRefreshing = false }
            showError()
        }

        override fun onSuccess(model: List<VOD>) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.let { sr -> sr.isRefreshing = false }
            // Old items are dropped before the new ones are added; 4 old and 6 new leave 6, and an
            // empty reply empties the list.
            vods.clear()
            vods.addAll(model)
            view?.findViewById<RecyclerView>(R.id.list)?.let { l -> l.adapter?.notifyDataSetChanged() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key reads as 0 and falls into the single-column branch below.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            url = it.getString(ARG_URL) ?: ""
            title = it.getString(ARG_TITLE) ?: ""
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        (activity as AppCompatActivity).supportActionBar?.setTitle(title)

        val view = inflater.inflate(R.layout.fragment_vod_list, container, false)

        // The spinner is shown before the request and cleared by both success and error.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        api.getVOD(url, callback)

        // Set the adapter
        if (view.findViewById<RecyclerView>(R.id.list) is RecyclerView) {
            with(view.findViewById<RecyclerView>(R.id.list)) {
                layoutManager = when {
                    // A count of 2 gives a two-wide grid; any value up to 1 gives a plain vertical
                    // list.
                    columnCount <= 1 -> LinearLayoutManager(view.context)
                    else -> GridLayoutManager(view.context, columnCount)
                }
                adapter = MyVODRecyclerViewAdapter(vods, listener)
            }
        }

        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Same URL and callback as the first load, so a pull replaces the shown items.
                    api.getVOD(url, callback);
                }

            })
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnVODListFragmentInteractionListener) {
            listener = context
        } else {
            // Rejecting a host without the listener here surfaces the problem when the fragment is
            // added, not on the first tap.
            throw RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnVODListFragmentInteractionListener {
        fun onVODListFragmentInteraction(item: VOD)
    }

    /**
     * Not cancelable from outside; Retry shows the spinner and repeats getVOD with the same
     * callback, while Cancel just closes the dialog and keeps the current items.
     */
    fun showError() {
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder
                .setMessage(it.getString(R.string.base_error))
                .setCancelable(false)
                .setPositiveButton(it.getString(R.string.base_retry), DialogInterface.OnClickListener { di, i ->
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.let { sr -> sr.isRefreshing = true}
                    api.getVOD(url, callback)
                })
                .setNegativeButton(it.getString(R.string.tracks_dialog_cancel)) { di, i ->
                    di.cancel()
                }
            val alert = builder.create()
            alert.setTitle(it.getString(R.string.base_error_title))
            alert.show()
        }
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"
        const val ARG_URL = "url"

        /**
         * Stores the settings in the arguments bundle so onCreate can restore them when the
         * fragment is recreated.
         */
        @JvmStatic
        fun newInstance(columnCount: Int, url: String, title: String) =
                VODFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_COLUMN_COUNT, columnCount)
                        putString(ARG_URL, url)
                        putString(ARG_TITLE, title)
                    }
                }
    }
}
