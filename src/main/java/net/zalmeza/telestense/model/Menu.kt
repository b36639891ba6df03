/*
 * Wraps the menu entries that Gson reads from the JSON key "item", and parcels them as a count
 * followed by each MenuItem's fields.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Menu(@SerializedName(value = "item") val items: List<MenuItem>) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(items.size)
        // Items are written without a class header, so reading must call MenuItem.CREATOR directly
        // rather than readParcelable.
        items.forEach { it.writeToParcel(dest, 0) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Menu> {
            override fun newArray(size: Int): Array<Menu?> = arrayOfNulls(size)

            override fun createFromParcel(source: Parcel): Menu = Menu(MutableList(source.readInt()) {
                MenuItem.CREATOR.createFromParcel(source)
            })
        }
    }
}
