package net.zalmeza.telestense.ui.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.zalmeza.telestense.R
import net.zalmeza.telestense.model.Station

/**
 * [RecyclerView.Adapter] that can display a [Station].
 */
class MyStationRecyclerViewAdapter(
        private val mValues: List<Station>,
        private val mListener: StationsFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<MyStationRecyclerViewAdapter.ViewHolder>() {

    private val mOnClickListener = View.OnClickListener { v ->
        val item = v.tag as Station
        mListener?.onListFragmentInteraction(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_station, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.stationTitleView.text = item.title
        holder.stationSubtitleView.text = item.subtitle
        holder.stationSubtitleView.visibility = if (item.subtitle.isEmpty()) View.GONE else View.VISIBLE
        Glide.with(holder.mView).load(item.picture ?: item.defaultCoverart).into(holder.stationImageView)
        with(holder.mView) {
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val stationTitleView: TextView = mView.findViewById(R.id.stationTitle)
        val stationSubtitleView: TextView = mView.findViewById(R.id.stationSubtitle)
        val stationImageView: ImageView = mView.findViewById(R.id.stationImageView)
    }
}
