/*
 * Holds a titled list of MainScreen entries, filled by Gson from the "title" and "items" keys, and
 * copies it through an Android Parcel as the title, the item count, then each item.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MainScreenList(@SerializedName(value = "title") val title: String, @SerializedName(value = "items") val items: List<MainScreen>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(items.size)
        items.forEach { dest.writeParcelable(it, flags) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MainScreenList> {
            override fun newArray(size: Int): Array<MainScreenList?> = arrayOfNulls(size)

            override fun createFromParcel(source: Parcel): MainScreenList =
                    MainScreenList(source.readString(), MutableList(source.readInt()) { source.readParcelable<MainScreen>(MainScreenList::class.java.classLoader) })

        }
    }
}
