/*
 * Shows saved songs as rows in the station row layout, with the track name as title and the artist
 * as subtitle. In each row the station image view is hidden and the saved-song image view is
 * shown, and Glide loads the artwork into it. Each bind stores the song in the row view's tag, and
 * one shared click listener reads it back to pass the song to the listener.
 */
package net.zalmeza.telestense.ui.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import net.zalmeza.telestense.R
import net.zalmeza.telestense.model.SongOnair

/**
 * [RecyclerView.Adapter] that can display a [SongOnair].
 */
class MySavedSongsRecyclerViewAdapter(
    private val mValues: List<SongOnair>,
    private val mListener: SavedSongsFragment.OnSavedSongsFragmentInteractionListener?
) : RecyclerView.Adapter<MySavedSongsRecyclerViewAdapter.ViewHolder>() {

    private val mOnClickListener: View.OnClickListener

    init {
        mOnClickListener = object : View.OnClickListener{
            override fun onClick(v: View) {
                // The cast to SongOnair works because onBindViewHolder sets the tag before
                // attaching this listener.
                val item = v.tag as SongOnair
                mListener?.onSavedSongsListFragmentInteraction(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_station, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.stationTitleView.text = item.trackName
        holder.stationSubtitleView.text = item.artistName
        // Both visibilities are set on every bind because the layout holds both image views and
        // these rows use only the saved-song one.
        holder.stationImageView.visibility = View.GONE
        holder.songSavedImageView.visibility = View.VISIBLE
        // The artwork goes into songSavedImageView, not stationImageView, which was just hidden.
        Glide.with(holder.mView).load(item.artworkUrl).into(holder.songSavedImageView)
        with(holder.mView) {
            // The song is kept in the tag so the shared click listener can pass it on without
            // looking up a position.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    /**
     * One row per saved song in mValues.
     */
    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val stationTitleView: TextView = mView.findViewById(R.id.stationTitle)
        val stationSubtitleView: TextView = mView.findViewById(R.id.stationSubtitle)
        val stationImageView: ImageView = mView.findViewById(R.id.stationImageView)
        /**
         * The second image view in the layout, the only one shown by this adapter.
         */
        val songSavedImageView: ImageView = mView.findViewById(R.id.songSavedImageView)

        override fun toString(): String {
            return super.toString() + " '" + stationTitleView.text + "'"
        }
    }

}
