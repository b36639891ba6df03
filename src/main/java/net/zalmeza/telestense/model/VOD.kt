/*
 * Holds one VOD entry that Gson fills from the JSON keys id, title, picture and url, and makes it
 * Parcelable so it can be passed between Android components; getMainScreen converts it into a
 * MainScreen.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VOD (
        @SerializedName("id")
        val id: Int,
        @SerializedName("title")
        val title: String,
        @SerializedName("picture")
        val picture: String,
        @SerializedName("url")
        val url: String) : Parcelable {

    /**
     * Reads id, title, picture and url in the order writeToParcel writes them; a null string read
     * back makes the !! throw.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    fun getMainScreen(): MainScreen {
        // Reuses url for three arguments.
        return MainScreen(id, title, "", MainScreenType.VOD.value, url, null, null,
                picture, null, url, url)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(picture)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VOD> {
        override fun createFromParcel(parcel: Parcel): VOD {
            return VOD(parcel)
        }

        override fun newArray(size: Int): Array<VOD?> {
            return arrayOfNulls(size)
        }
    }
}
