/*
 * Describes one menu entry: a label, an icon, the MenuType from the JSON key "function", and two
 * URLs. It parcels as five strings, and createFromParcel reads them back in the same positions.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MenuItem(@SerializedName("label") val label: String,
                    @SerializedName("icon") val icon: String,
                    @SerializedName("function") val menuType: MenuType,
                    @SerializedName("api_url") val apiURL: String,
                    @SerializedName("webview_url") val webViewURL: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(icon)
        // Stores the enum name, for example "WEBVIEW", not its JSON value "9", to match the
        // valueOf call in createFromParcel.
        dest.writeString(menuType.name)
        dest.writeString(apiURL)
        dest.writeString(webViewURL)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MenuItem> {
            override fun newArray(size: Int): Array<MenuItem?> = arrayOfNulls(size)

            // The argument order must mirror writeToParcel; swapping two string reads would mix up
            // fields without any error.
            override fun createFromParcel(source: Parcel): MenuItem = MenuItem(source.readString(),
                    source.readString(),
                    MenuType.valueOf(source.readString()),
                    source.readString(),
                    source.readString())

        }
    }
}
