/*
 * Holds the Podcasts object that Gson reads from the "podcasts" key. Its parcel form adds no
 * header, so it is exactly the Podcasts parcel, which createFromParcel rebuilds through
 * Podcasts.CREATOR.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PodcastsResponse(
    @SerializedName("podcasts")
    val podcasts: Podcasts
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PodcastsResponse?> =
            object : Parcelable.Creator<PodcastsResponse?> {
                override fun createFromParcel(`in`: Parcel): PodcastsResponse? {
                    return PodcastsResponse(
                        Podcasts.CREATOR.createFromParcel(`in`)
                    )
                }

                override fun newArray(size: Int): Array<PodcastsResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nothing is written before the nested object, because createFromParcel starts reading the
        // Podcasts count at once.
        podcasts.writeToParcel(dest, 0)
    }
}
