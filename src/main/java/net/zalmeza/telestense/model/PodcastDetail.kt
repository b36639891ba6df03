/*
 * Holds a show's episode list, which Gson reads from the JSON key "item". It parcels the list as a
 * count followed by each episode's fields.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PodcastDetail(@SerializedName("item") val episodes: List<Episode>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(episodes.size)
        episodes.forEach { it.writeToParcel(dest, 0) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PodcastDetail> {
            override fun newArray(size: Int): Array<PodcastDetail?> = arrayOfNulls(size)

            // Each episode is read through Episode.CREATOR in the order written; a count of 0
            // gives an empty list.
            override fun createFromParcel(source: Parcel): PodcastDetail = PodcastDetail(MutableList(source.readInt()) { Episode.CREATOR.createFromParcel(source) })
        }
    }
}
