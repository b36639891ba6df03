/*
 * Lists the four station kinds, and each value matches its Gson key. Parcels carry the constant
 * name instead, such as "TV", which valueOf turns back into the constant.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class StationType(val value: String) : Parcelable {
    @SerializedName("radio")
    RADIO("radio"),
    @SerializedName("tv")
    TV("tv"),
    @SerializedName("podcast")
    PODCAST("podcast"),
    @SerializedName("vod")
    VOD("vod");

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<StationType> {
        override fun createFromParcel(parcel: Parcel): StationType {
            // An unknown name makes valueOf throw IllegalArgumentException.
            return StationType.valueOf(parcel.readString())
        }

        override fun newArray(size: Int): Array<StationType?> {
            return arrayOfNulls(size)
        }
    }
}
