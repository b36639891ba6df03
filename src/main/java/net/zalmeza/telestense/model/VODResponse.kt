/*
 * Top-level wrapper whose JSON key vods holds a VODs object; parceling is delegated entirely to
 * VODs, adding no bytes of its own.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VODResponse (
        @SerializedName("vods")
        val vods: VODs): Parcelable {

        /**
         * Must read exactly what writeToParcel wrote, which is the VODs record: a count, then each
         * VOD.
         */
        constructor(parcel: Parcel) : this(
                VODs.createFromParcel(parcel)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                vods.writeToParcel(parcel, 0)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<VODResponse> {
                override fun createFromParcel(parcel: Parcel): VODResponse {
                        return VODResponse(parcel)
                }

                override fun newArray(size: Int): Array<VODResponse?> {
                        return arrayOfNulls(size)
                }
        }
}
