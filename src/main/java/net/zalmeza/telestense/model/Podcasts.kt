/*
 * Makes the podcast list that Gson reads from the "show" key Parcelable. writeToParcel writes the
 * element count and then each Podcast, and the private constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Podcasts(
    @SerializedName("show")
    val podcasts: List<Podcast>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Podcasts> = object : Parcelable.Creator<Podcasts> {
            override fun createFromParcel(parcel: Parcel): Podcasts {
                return Podcasts(parcel)
            }

            override fun newArray(size: Int): Array<Podcasts?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(parcel: Parcel) : this(
        arrayListOf<Podcast>().apply {
            // The leading count sets how many Podcast entries to read, so a list written with 0
            // reads back as an empty list.
            repeat(parcel.readInt()) {
                add(Podcast.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(podcasts.size)
        podcasts.forEach {
            it.writeToParcel(parcel, 0)
        }
    }
}
