/*
 * Wraps the episode list Gson reads from the JSON key item and flattens it into a Parcel as a
 * count followed by each Episode's record.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VODDetail (
        @SerializedName("item")
        val episodes: List<Episode>) : Parcelable {

        /**
         * Reads the count, then that many Episode records; a count of 3 means three successive
         * Episode.createFromParcel calls, and 0 gives an empty list.
         */
        constructor(parcel: Parcel) : this(
                // recreate episodes list
                parcel.readInt().let { size ->
                        ArrayList<Episode>(size).also { episodes ->
                                repeat(size) { episodes.add(Episode.createFromParcel(parcel)) }
                        }
                }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // write list size
                parcel.writeInt(episodes.size)

                episodes.onEach {
                        it.writeToParcel(parcel, 0)
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<VODDetail> {
                override fun createFromParcel(parcel: Parcel): VODDetail {
                        return VODDetail(parcel)
                }

                override fun newArray(size: Int): Array<VODDetail?> {
                        return arrayOfNulls(size)
                }
        }
}
