/*
 * Shows a vertical list of sections: one per MainScreenList entry in mValues, then an optional
 * recently played section and an optional saved tracks section, each switched on by a flag on
 * radio. Every section row holds a nested RecyclerView filled by a
 * MyMainScreenRecyclerViewAdapter. getItemCount counts the rows and also records the positions of
 * the two optional sections, and onBindViewHolder matches each position against those indices.
 * Both optional sections read from the default Realm at construction and keep their RealmResults.
 * On bind, each attaches a change listener that rebuilds its list newest first and refreshes the
 * nested adapter and the empty-state view.
 */
package net.zalmeza.telestense.ui.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import io.realm.RealmResults
import net.zalmeza.telestense.R
import net.zalmeza.telestense.model.MainScreen
import net.zalmeza.telestense.model.MainScreenList
import net.zalmeza.telestense.model.Radio
import net.zalmeza.telestense.model.SongOnair

/**
 * [RecyclerView.Adapter] that displays the main screen sections, followed by the
 * optional recently played and saved tracks sections.
 */
class MyMainScreenSectionRecyclerViewAdapter(
    private val context: Context,
    private val radio: Radio,
    val mValues: MutableList<MainScreenList>,
    private val mListener: OnAirFragment.OnSectionInteractionListener?
) : RecyclerView.Adapter<MyMainScreenSectionRecyclerViewAdapter.ViewHolder>() {

    /**
     * Replaced each time its section is bound, so the Realm change listener always updates the
     * instance currently shown.
     */
    var recentlyPlayedadapter: MyMainScreenRecyclerViewAdapter? = null
    var savedTracksadapter: MyMainScreenRecyclerViewAdapter? = null
    /**
     * Written by getItemCount; -1 matches no position, so neither optional section is bound before
     * getItemCount has run.
     */
    private var recentlyPlayedSection = -1
    private var savedTracksSection = -1
    /**
     * Kept as fields so change listeners can be attached to these live results in
     * onBindViewHolder.
     */
    private var recentlyPlayedResult: RealmResults<MainScreen>
    private var recentlyPlayedList: List<MainScreen> = mutableListOf()
    private var savedTracksList: List<SongOnair> = mutableListOf()
    private var savedTracksResult: RealmResults<SongOnair>

    init {
        recentlyPlayedResult = Realm.getDefaultInstance().where(MainScreen::class.java).findAll()
        // Sorting by date ascending and then taking a reversed view puts the newest entries first.
        recentlyPlayedList = recentlyPlayedResult.sort("date").toMutableList().asReversed()

        savedTracksResult = Realm.getDefaultInstance().where(SongOnair::class.java).findAll()
        // Show at most the 10 most recent saved tracks
        val nbItem = if (savedTracksResult.size <= 10) {
            savedTracksResult.size
        } else {
            10
        }
        // subList keeps the start of the newest-first list; with 15 saved tracks nbItem is 10 and
        // indices 0 to 9, the ten newest, are kept, while with 4 tracks all 4 are kept.
        savedTracksList =
            savedTracksResult.sort("date").toMutableList().asReversed().subList(0, nbItem)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_onair_section, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The optional-section indices are counted upward from mValues.size, so while mValues
        // keeps the size seen by getItemCount, only one of these branches matches a given
        // position.
        if (position < mValues.size) {
            val item = mValues[position]
            holder.sectionTitleView.text = item.title
            // Plain sections pass their items as the first list and an empty list as the second.
            holder.recycleView.adapter =
                MyMainScreenRecyclerViewAdapter(item.items, mutableListOf(), mListener, false)
            holder.seeAll.visibility = View.GONE
        }
        if (position == recentlyPlayedSection) {
            holder.sectionTitleView.text =
                context.getString(R.string.mainscreen_section_recentlyPlayed)
            holder.seeAll.visibility = View.GONE
            // A fresh nested adapter is built on every bind and stored in the field, so the change
            // listener below updates the adapter now attached to this row.
            recentlyPlayedadapter = MyMainScreenRecyclerViewAdapter(
                recentlyPlayedList,
                mutableListOf(),
                mListener,
                false
            )
            holder.recycleView.adapter = recentlyPlayedadapter
            if (recentlyPlayedList.isEmpty()) {
                holder.noContentTextView.text = context.getString(R.string.mainscreen_noContent)
                holder.noContentView.visibility = View.VISIBLE
            } else {
                holder.noContentView.visibility = View.GONE
            }

            // Clearing earlier listeners keeps rebinding from stacking them; the new listener
            // captures this holder and updates its views.
            recentlyPlayedResult.removeAllChangeListeners()
            recentlyPlayedResult.addChangeListener { t ->
                val sorted = t.sort("date")
                recentlyPlayedList = sorted.toMutableList().asReversed()
                // The nested adapter gets the same newest-first order as recentlyPlayedList, and
                // notifyDataSetChanged redraws it in full.
                recentlyPlayedadapter?.mValues = sorted.toList().asReversed()
                recentlyPlayedadapter?.notifyDataSetChanged()

                if (recentlyPlayedList.isEmpty()) {
                    holder.noContentTextView.text = context.getString(R.string.mainscreen_noContent)
                    holder.noContentView.visibility = View.VISIBLE
                } else {
                    holder.noContentView.visibility = View.GONE
                }
            }
        }
        if (position == savedTracksSection) {
            holder.sectionTitleView.text = context.getString(R.string.mainscreen_section_savedSong)
            holder.seeAll.visibility = View.VISIBLE
            // Saved tracks go in the second list with an empty first list and the flag set to
            // true, the reverse of the other sections.
            savedTracksadapter = MyMainScreenRecyclerViewAdapter(
                mutableListOf(),
                savedTracksList,
                mListener,
                true
            )
            holder.recycleView.adapter = savedTracksadapter
            if (savedTracksList.isEmpty()) {
                holder.noContentTextView.text = context.getString(R.string.mainscreen_noTracks)
                holder.noContentView.visibility = View.VISIBLE
            } else {
                holder.noContentView.visibility = View.GONE
            }
            savedTracksResult.removeAllChangeListeners()
            savedTracksResult.addChangeListener { t ->
                val nbItem = if (savedTracksResult.size <= 10) {
                    savedTracksResult.size
                } else {
                    10
                }
                savedTracksList = t.sort("date").toMutableList().asReversed().subList(0, nbItem)
                savedTracksadapter?.songValues = savedTracksList.toList()
                savedTracksadapter?.notifyDataSetChanged()

                if (savedTracksList.isEmpty()) {
                    holder.noContentTextView.text = context.getString(R.string.mainscreen_noTracks)
                    holder.noContentView.visibility = View.VISIBLE
                } else {
                    holder.noContentView.visibility = View.GONE
                }
            }
            // See all is shown only for this section, and it passes the section title to the
            // listener.
            holder.seeAll.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mListener?.onSeeAllInteraction(context.getString(R.string.mainscreen_section_savedSong))
                }
            })
        }
    }

    override fun getItemCount(): Int {
        // Example: with 3 entries in mValues and both flags set, recently played is at 3, saved
        // tracks at 4 and the count is 5; with only saveTrack set, saved tracks is at 3 and the
        // count is 4.
        var count = mValues.size
        if (radio.recentlyPlayed) {
            recentlyPlayedSection = count
            count++
        }
        if (radio.saveTrack) {
            savedTracksSection = count
            count++
        }
        return count
    }

    /**
     * Holds the views of one section row: the title, the nested list, the empty-state block with
     * its text, and the See all link.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val sectionTitleView: TextView = mView.findViewById(R.id.section_title)
        val recycleView: RecyclerView = mView.findViewById(R.id.onair_items)
        val noContentView: LinearLayout = mView.findViewById(R.id.no_content)
        val noContentTextView: TextView = mView.findViewById(R.id.text_view_no_content)
        val seeAll: TextView = mView.findViewById(R.id.see_all)


        override fun toString(): String {
            return super.toString() + " '" + sectionTitleView.text + "'"
        }
    }

}
