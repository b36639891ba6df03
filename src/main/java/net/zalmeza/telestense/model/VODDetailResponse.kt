/*
 * Top-level wrapper whose JSON key show holds a VODDetail; it adds no parcel data of its own, so
 * its parcel form is exactly the VODDetail's.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VODDetailResponse (
        @SerializedName("show")
        val vodDetail: VODDetail): Parcelable {

        /**
         * Delegates to the VODDetail creator, which reads back the count and episodes that
         * writeToParcel below writes.
         */
        constructor(parcel: Parcel) : this(
                VODDetail.createFromParcel(parcel)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                vodDetail.writeToParcel(parcel, 0)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<VODDetailResponse> {
                override fun createFromParcel(parcel: Parcel): VODDetailResponse {
                        return VODDetailResponse(parcel)
                }

                override fun newArray(size: Int): Array<VODDetailResponse?> {
                        return arrayOfNulls(size)
                }
        }
}
