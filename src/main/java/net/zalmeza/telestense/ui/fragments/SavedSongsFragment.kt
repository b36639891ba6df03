/*
 * Lists the SongOnair records saved in the default Realm, newest date first, and keeps the list in
 * step with the database. onCreate opens the Realm, runs a query sorted by date descending and
 * copies the result into a plain mutable list. onCreateView hands that list to the adapter and
 * registers a change listener that refills it whenever the query result changes. The Realm opened
 * in onCreate is closed in onDestroy, so the query and its listener belong to the span between
 * those two calls.
 */
package net.zalmeza.telestense.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import net.zalmeza.telestense.R
import net.zalmeza.telestense.model.SongOnair

/**
 * File-private title key; the column key lives in the companion.
 */
private const val ARG_TITLE = "title"

class SavedSongsFragment : Fragment() {

    private var listener: OnSavedSongsFragmentInteractionListener? = null
    private var savedSongsAdapter: MySavedSongsRecyclerViewAdapter? = null
    private lateinit var realm: Realm
    /**
     * Live query result that Realm updates on database changes; kept as a field so the change
     * listener can be attached in onCreateView.
     */
    private lateinit var savedSongsResult: RealmResults<SongOnair>

    private var columnCount = 1
    private var title = ""
    /**
     * Plain copy given to the adapter; the change listener rewrites its contents in place, so the
     * adapter's reference stays current.
     */
    private var savedSongs = mutableListOf<SongOnair>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            title = it.getString(ARG_TITLE) ?: ""
        }

        realm = Realm.getDefaultInstance()
        savedSongsResult =
            realm.where(SongOnair::class.java).sort("date", Sort.DESCENDING).findAll()
        savedSongs = savedSongsResult.toMutableList()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (this.activity as AppCompatActivity).supportActionBar?.title = title

        val view = inflater.inflate(R.layout.fragment_savedsongs_list, container, false)
        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                savedSongsAdapter = MySavedSongsRecyclerViewAdapter(savedSongs, listener)
                adapter = savedSongsAdapter

                // Mirror database changes into the adapter's list
                savedSongsResult.removeAllChangeListeners()
                savedSongsResult.addChangeListener { savedSongsUpdatedFromDatabase ->
                    savedSongs.let {
                        it.clear()
                        // Clear then addAll replaces the contents, so a deletion in the database
                        // also disappears from the list.
                        it.addAll(savedSongsUpdatedFromDatabase.toList())
                        savedSongsAdapter?.notifyDataSetChanged()
                    }
                }

            }
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnSavedSongsFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnSavedSongsFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with getDefaultInstance in onCreate.
        realm.close()
    }


    interface OnSavedSongsFragmentInteractionListener {
        fun onSavedSongsListFragmentInteraction(songOnair: SongOnair)
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int, title: String) =
            SavedSongsFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                    putString(ARG_TITLE, title)
                }
            }
    }
}
