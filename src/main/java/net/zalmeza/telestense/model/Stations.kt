/*
 * Wraps the list Gson reads from the station key and parcels it as a count followed by each
 * Station written inline.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Stations(
    @SerializedName("station")
    val stations: List<Station>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(stations.size)
            stations.forEach {
                it.writeToParcel(this, 0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Stations> {
        override fun createFromParcel(parcel: Parcel): Stations {
            // Reads the count, then exactly that many Station records in list order; a count of
            // zero leaves the list empty.
            return Stations(mutableListOf<Station>().apply {
                val size: Int = parcel.readInt()
                if (size != 0)
                    for (i in 0 until size) {
                        val station = Station.createFromParcel(parcel)
                        add(station)
                    }
            })
        }

        override fun newArray(size: Int): Array<Stations?> {
            return arrayOfNulls(size)
        }
    }
}
