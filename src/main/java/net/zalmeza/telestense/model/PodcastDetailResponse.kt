/*
 * Unwraps the JSON object under "show" into a PodcastDetail; its parcel form is exactly the inner
 * detail's, with nothing added around it.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PodcastDetailResponse(@SerializedName("show") val podcastDetail: PodcastDetail) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        podcastDetail.writeToParcel(dest, 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PodcastDetailResponse> {
            override fun newArray(size: Int): Array<PodcastDetailResponse?> = arrayOfNulls(size)

            // No wrapper data was written, so the inner CREATOR reads straight from the current
            // parcel position.
            override fun createFromParcel(source: Parcel): PodcastDetailResponse = PodcastDetailResponse(PodcastDetail.CREATOR.createFromParcel(source))
        }
    }
}
