/*
 * Binds Episode items to rows of the fragment_station layout, showing title, subtitle and picture.
 * It reads the list it was given without copying it, so rows reflect changes made in place once
 * the owner notifies it. Each row carries its Episode in the view tag, and one shared click
 * listener reads the tag back and passes the item to the optional listener.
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
import net.zalmeza.telestense.model.Episode

/**
 * [RecyclerView.Adapter] that can display an [Episode].
 */
class MyEpisodeRecyclerViewAdapter(
        private val mValues: List<Episode>,
        private val mListener: EpisodeFragment.OnEpisodeListFragmentInteractionListener?
) :
        RecyclerView.Adapter<MyEpisodeRecyclerViewAdapter.ViewHolder>() {

    private val mOnClickListener: View.OnClickListener

    init {
        // One listener serves all rows; when mListener is null, clicks do nothing.
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as Episode
            mListener?.onEpisodeListFragmentInteraction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_station, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.stationTitleView.text = item.title;
        holder.stationSubtitleView.text = item.subtitle;
        // An empty subtitle collapses its view; VISIBLE is set again because a recycled holder may
        // have been hidden during an earlier bind.
        if(item.subtitle.isEmpty()){
            holder.stationSubtitleView.visibility = View.GONE;
        } else {
            holder.stationSubtitleView.visibility = View.VISIBLE;
        }
        // Glide loads item.picture into the image view asynchronously.
        Glide.with(holder.mView).load(item.picture).into(holder.stationImageView)
        with(holder.mView) {
            // The tag is set again on every bind, so a recycled view always reports the episode it
            // currently shows.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val stationTitleView = mView.findViewById<TextView>(R.id.stationTitle)
        val stationSubtitleView = mView.findViewById<TextView>(R.id.stationSubtitle)
        val stationImageView = mView.findViewById<ImageView>(R.id.stationImageView)
        override fun toString(): String {
            return super.toString() + " '" + stationTitleView.text + "'"
        }
    }
}
