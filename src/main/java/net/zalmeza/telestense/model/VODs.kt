/*
 * Holds the VOD list that Gson reads from the JSON key show and parcels it as a count followed by
 * each VOD's id, title, picture and url.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VODs (
        @SerializedName("show")
        val vods: List<VOD>) : Parcelable {

        /**
         * Reads the count, then calls VOD.createFromParcel that many times; a count of 2 consumes
         * two four-field VOD records in order.
         */
        constructor(parcel: Parcel) : this(
                // recreate vods list
                parcel.readInt().let { size ->
                        ArrayList<VOD>(size).also { vods ->
                                repeat(size) { vods.add(VOD.createFromParcel(parcel)) }
                        }
                }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // write list size
                parcel.writeInt(vods.size)

                vods.onEach {
                        it.writeToParcel(parcel, 0)
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<VODs> {
                override fun createFromParcel(parcel: Parcel): VODs {
                        return VODs(parcel)
                }

                override fun newArray(size: Int): Array<VODs?> {
                        return arrayOfNulls(size)
                }
        }
}
