/*
 * Wraps the Stations object Gson reads from the stations key. Its parcel form adds no header of
 * its own, so writing and reading pass straight to Stations and the bytes match a bare Stations
 * parcel.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class StationsResponse(
    @SerializedName("stations")
    val stations: Stations
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        stations.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<StationsResponse> {
        override fun createFromParcel(parcel: Parcel): StationsResponse {
            return StationsResponse(Stations.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<StationsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
