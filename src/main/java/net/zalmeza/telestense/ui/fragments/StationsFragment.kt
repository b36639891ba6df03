/*
 * Shows a scrollable list of stations fetched from a URL and keeps it in step with pull-to-refresh
 * and error retries. newInstance packs column count, URL and title into the arguments, onCreate
 * reads them back, and onCreateView builds the list and fires the first request. Every request,
 * whether first load, pull or retry, goes through the same API object and the same callback. The
 * callback refills the one shared stations list and redraws it, or stops the spinner and shows a
 * retry dialog. Station taps are passed to the host activity, which onAttach requires to implement
 * the listener interface.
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
import net.zalmeza.telestense.model.Station

/**
 * File-private, unlike the column and URL keys in the companion; newInstance writes this entry and
 * onCreate reads it back.
 */
private const val ARG_TITLE = "title"
/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [StationsFragment.OnListFragmentInteractionListener] interface.
 */
class StationsFragment : Fragment() {

    /**
     * Set in onAttach, which runs before onCreateView, so the adapter receives the host activity
     * rather than null.
     */
    private var listener: OnListFragmentInteractionListener? = null
    private var columnCount = 1
    private var url = ""
    private var title = ""

    private val api = API();

    /**
     * Handed to the adapter once; the callback changes its contents in place instead of
     * reassigning the field, so the adapter's object is the one that gets updated.
     */
    private var stations: MutableList<Station> = mutableListOf()
    private val callback = object :
            ApiCallback<List<Station>> {
        override fun onError(error: String) {
            // The view is null once it has been destroyed, so a late reply skips the spinner
            // update; showError still runs and does nothing without a context.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.let { sr -> sr.isRefreshing = false }
            showError()
        }

        override fun onSuccess(model: List<Station>) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.let { sr -> sr.isRefreshing = false }
            // Clearing first replaces the list rather than appending, so 5 old stations and 3 new
            // ones leave 3, and an empty reply leaves an empty list.
            stations.clear()
            stations.addAll(model)
            view?.findViewById<RecyclerView>(R.id.list)?.let { l -> l.adapter?.notifyDataSetChanged() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt yields 0 when the key is absent, which the layout choice below treats the
            // same as 1.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            url = it.getString(ARG_URL) ?: ""
            title = it.getString(ARG_TITLE) ?: "";
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        (activity as AppCompatActivity).supportActionBar?.setTitle(title)

        val view = inflater.inflate(R.layout.fragment_station_list, container, false)

        // The spinner starts before the first request, and both callback paths turn it off.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        api.getStations(url, callback)

        // Set the adapter
        if (view.findViewById<RecyclerView>(R.id.list) is RecyclerView) {
            with(view.findViewById<RecyclerView>(R.id.list)) {
                layoutManager = when {
                    // For example, 1 or 0 gives a single vertical list, while 3 gives a grid three
                    // items wide.
                    columnCount <= 1 -> LinearLayoutManager(view.context)
                    else -> GridLayoutManager(view.context, columnCount)
                }
                adapter = MyStationRecyclerViewAdapter(stations, listener)
            }
        }

        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Reuses the stored URL and the shared callback, so a pull replaces the list
                    // exactly as the first load did.
                    api.getStations(url, callback);
                }

            })
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListFragmentInteractionListener) {
            listener = context
        } else {
            // A host that cannot receive item taps is rejected at attach time instead of failing
            // on a later click.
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
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: Station)
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; Retry turns the spinner back on and
     * reissues the same request, and Cancel only closes it, leaving the current list shown.
     */
    fun showError() {
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder
                .setMessage(it.getString(R.string.base_error))
                .setCancelable(false)
                .setPositiveButton(it.getString(R.string.base_retry), DialogInterface.OnClickListener { di, i ->
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.let { sr -> sr.isRefreshing = true}
                    api.getStations(url, callback)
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
         * Use this instead of the constructor so the settings survive in the arguments bundle that
         * onCreate reads.
         */
        @JvmStatic
        fun newInstance(columnCount: Int, url: String, title: String) =
                StationsFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_COLUMN_COUNT, columnCount)
                        putString(ARG_URL, url)
                        putString(ARG_TITLE, title)
                    }
                }
    }
}
