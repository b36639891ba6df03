/*
 * Lists menu functions, which the JSON sends as digit strings mapped by the annotations: "0" is
 * ONAIR and "9" is WEBVIEW, and no constant exists for 4 through 8.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class MenuType(val value: String) : Parcelable {
    @SerializedName(value = "0")
    ONAIR("0"),
    @SerializedName(value = "1")
    ALTERNATIVE("1"),
    @SerializedName(value = "2")
    PODCAST("2"),
    @SerializedName(value = "3")
    VOD("3"),
    @SerializedName(value = "9")
    WEBVIEW("9");

    override fun describeContents(): Int = 0

    /**
     * Parcels the constant name rather than the digit value, so CREATOR decodes it with valueOf.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MenuType> {
            override fun newArray(size: Int): Array<MenuType?> = arrayOfNulls(size)

            override fun createFromParcel(source: Parcel): MenuType = MenuType.valueOf(source.readString())
        }
    }
}
