/*
 * Names the kinds of main-screen entry; Gson maps JSON strings such as "tv" to constants through
 * the annotations, while parcels carry the constant name instead.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class MainScreenType(val value: String) : Parcelable {
    @SerializedName(value = "radio")
    RADIO("radio"),
    @SerializedName(value = "tv")
    TV("tv"),
    @SerializedName(value = "podcast")
    PODCAST("podcast"),
    @SerializedName(value = "vod")
    VOD("vod"),
    @SerializedName(value = "nothing")
    NOTHING("nothing"),
    @SerializedName(value = "web")
    WEB("web");

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object {
        // Matches on value, not name, so "radio" gives RADIO; an unknown string makes first throw
        // NoSuchElementException.
        fun from(findValue: String): MainScreenType = MainScreenType.values().first { it.value == findValue }

        @JvmField
        val CREATOR = object : Parcelable.Creator<MainScreenType> {
            override fun newArray(size: Int): Array<MainScreenType?> = arrayOfNulls(size)

            // Reads back the constant name written above, such as "RADIO"; valueOf throws on any
            // other text.
            override fun createFromParcel(source: Parcel): MainScreenType = MainScreenType.valueOf(source.readString())

        }
    }
}
