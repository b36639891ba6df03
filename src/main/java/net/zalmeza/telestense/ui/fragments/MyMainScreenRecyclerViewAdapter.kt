/*
 * Fills list_item_onair rows in one of two modes fixed at construction. isSongOnair decides
 * whether rows come from songValues or mValues, which fields fill the title and subtitle, which
 * image view gets the image, and whether a click calls onSongOnair or onMainScreen. Both lists are
 * public vars, so callers can replace them and then notify the adapter. Each row stores its item
 * in the view tag, and a single click listener reads it back.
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
import net.zalmeza.telestense.model.MainScreen
import net.zalmeza.telestense.model.SongOnair

/**
 * [RecyclerView.Adapter] that displays either [MainScreen] items or [SongOnair] items.
 */
class MyMainScreenRecyclerViewAdapter(
        var mValues: List<MainScreen>,
        var songValues: List<SongOnair>,
        private val mListener: OnAirFragment.OnSectionInteractionListener?,
        private val isSongOnair:Boolean = false
) :
        RecyclerView.Adapter<MyMainScreenRecyclerViewAdapter.ViewHolder>() {

    /**
     * The cast matches the tag set in onBindViewHolder, which checks the same flag, so the tag's
     * type always fits the branch taken.
     */
    private val mOnClickListener: View.OnClickListener = View.OnClickListener { v ->
        if(isSongOnair) {
            val item = v.tag as SongOnair
            mListener?.onSongOnair(item)
        }
        else{
            val item = v.tag as MainScreen
            mListener?.onMainScreen(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_onair, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the list for the current mode is indexed, so the other may be empty; for example,
        // in song mode with 4 songs and an empty mValues there are 4 rows.
        val item = if(isSongOnair) songValues[position] else mValues[position]
        if (isSongOnair) {
            item as SongOnair
            holder.stationTitleView.text = item.trackName;
            holder.stationSubtitleView.text = item.artistName;
        }
        else{
            item as MainScreen
            holder.stationTitleView.text = item.title;
            holder.stationSubtitleView.text = item.subtitle;
        }
        // Song mode loads artworkUrl into songImageView; otherwise picture goes into
        // stationImageView.
        Glide.with(holder.mView)
                .load(
                        when(isSongOnair){
                            true -> (item as SongOnair).artworkUrl
                            else -> (item as MainScreen).picture
                        }
                )
                .into(
                        when(isSongOnair){
                            true -> holder.songImageView
                            else -> holder.stationImageView
                        }
                )
        with(holder.mView) {
            when(isSongOnair) {
                // Exactly one image view is visible, and it is the one the image was loaded into.
                true->{ holder.songImageView.visibility = View.VISIBLE;
                        holder.stationImageView.visibility = View.GONE;
                    }
                else->{ holder.songImageView.visibility = View.GONE;
                        holder.stationImageView.visibility = View.VISIBLE;
                    }
            }
            // Checks the text just set, so an empty artistName or subtitle hides the subtitle view
            // in either mode.
            if(holder.stationSubtitleView.text.isEmpty()){
                holder.stationSubtitleView.visibility = View.GONE;
            } else {
                holder.stationSubtitleView.visibility = View.VISIBLE;
            }
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    /**
     * The count follows the same flag as binding, so positions never run past the end of the list
     * being read.
     */
    override fun getItemCount(): Int = if(isSongOnair) songValues.size else mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val stationTitleView: TextView = mView.findViewById(R.id.stationTitle)
        val stationSubtitleView: TextView = mView.findViewById(R.id.stationSubtitle)
        val stationImageView: ImageView = mView.findViewById(R.id.stationImageView)
        val songImageView: ImageView = mView.findViewById(R.id.songImageView)
        override fun toString(): String {
            return super.toString() + " '" + stationTitleView.text + "'"
        }
    }
}
