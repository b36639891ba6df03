/*
 * Models one podcast show that Gson reads from "id", "title", "picture" and "url". It derives a
 * MainScreen entry and a browsable media item from it, and rebuilds each one on every access.
 * Parcels hold the id, then the three strings.
 */
package net.zalmeza.telestense.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat

import com.google.gson.annotations.SerializedName

data class Podcast(@SerializedName("id") val id: Int,
                   @SerializedName("title") val title: String,
                   @SerializedName("picture") val picture: String,
                   @SerializedName("url") val url: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(picture)
        dest.writeString(url)
    }

    /**
     * Passes arguments to MainScreen by position: an empty string third, the "podcast" type value
     * fourth, picture eighth and url last, with null everywhere else.
     */
    val mainScreen: MainScreen
        get() = MainScreen(
                id,
                title,
                "",
                MainScreenType.PODCAST.value,
                null,
                null,
                null,
                picture,
                null,
                null,
                url)

    val mediaItem: MediaBrowserCompat.MediaItem
        get() {
            // The media ID is the fixed prefix plus the id, so id 42 gives
            // "__PODCASTS_DETAILS__42".
            val description = MediaDescriptionCompat.Builder().setMediaId("__PODCASTS_DETAILS__$id")
                    .setIconUri(Uri.parse(picture))
                    .setTitle(title)
                    .build()
            // FLAG_BROWSABLE marks the item as one that is opened for its children rather than
            // played.
            return MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
        }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Podcast> {
            override fun newArray(size: Int): Array<Podcast?> = arrayOfNulls(size)

            override fun createFromParcel(source: Parcel): Podcast = Podcast(source.readInt(), source.readString(), source.readString(), source.readString())
        }
    }
}
