/*
 * Models a podcast episode deserialized by Gson from fields named id, title, subtitle, picture and
 * media. It can be passed through a Parcel and turned into either a Station for playback or a
 * playable browser media item. The type field lies outside the constructor and the parcel, so it
 * must be set before station is read.
 */
package net.zalmeza.telestense.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import com.google.gson.annotations.SerializedName

data class Episode(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("subtitle") val subtitle: String,
    @SerializedName("picture") val picture: String,
    @SerializedName("media") val media: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Episode> {
        /**
         * Reads the fields in the exact order writeToParcel writes them. Changing either side
         * alone shifts every later field.
         */
        override fun createFromParcel(parcel: Parcel): Episode {
            return Episode(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Episode?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * Declared in the body, so it is not part of the generated equals, hashCode or copy and is not
     * parceled. An unparceled Episode throws on station until this is assigned again.
     */
    lateinit var type: StationType

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            writeString(title)
            writeString(subtitle)
            writeString(picture)
            writeString(media)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Builds a new Station on each read. media fills the position after type, and picture is
     * passed by name.
     */
    val station: Station get() =
        Station(id, title, subtitle, type, media, null, null, null, picture = picture)

    val mediaItem: MediaBrowserCompat.MediaItem get() {
        val media = MediaDescriptionCompat.Builder()
            .setMediaId("__PODCASTS_DETAILS__$id")
            .setIconUri(Uri.parse(picture))
            .setTitle(title)
            .setSubtitle(subtitle)
            .build()
        return MediaBrowserCompat.MediaItem(
            media,
            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
        )
    }

}
