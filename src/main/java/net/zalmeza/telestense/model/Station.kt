/*
 * Describes one playable source that Gson fills from snake_case keys and that is passed between
 * components as a Parcelable. writeToParcel and CREATOR share one field order, with the type
 * carried as its enum name. The computed properties reshape the same data into a media browser
 * item and into the main screen model.
 */
package net.zalmeza.telestense.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat

import com.google.gson.annotations.SerializedName

data class Station(
    @field:SerializedName("id")
    val id: Int,
    @field:SerializedName("title")
    val title: String,
    @field:SerializedName("subtitle")
    val subtitle: String,
    @field:SerializedName("station_type")
    val stationType: StationType,
    @field:SerializedName("stream")
    val stream: String?,
    @field:SerializedName("stream_hd")
    val streamHd: String?,
    @field:SerializedName("song_onair")
    val songOnair: String?,
    @field:SerializedName("default_coverart")
    val defaultCoverart: String?,
    @field:SerializedName("picture")
    val picture: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(id)
            writeString(title)
            writeString(subtitle)
            writeString(stationType.name)
            writeString(stream)
            writeString(streamHd)
            writeString(songOnair)
            writeString(defaultCoverart)
            writeString(picture)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * False for both a null and an empty streamHd, so callers need not check either case.
     */
    val hasHD: Boolean
        get() = streamHd != null && streamHd.isNotEmpty()

    /**
     * Each access builds a new playable item whose media id is the numeric id as text, so 42
     * becomes "42"; a null defaultCoverart falls back to an empty string before parsing.
     */
    val mediaItem: MediaBrowserCompat.MediaItem get() {
        val builder = MediaDescriptionCompat.Builder()
        builder.setMediaId(id.toString())
        builder.setIconUri(Uri.parse(defaultCoverart ?: ""))
        builder.setTitle(title)
        builder.setSubtitle(subtitle)
        val description = builder.build()
        return MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
    }

    /**
     * The when covers all four StationType entries with no else branch, so a new StationType entry
     * needs a matching branch here; stream is copied into stream, url and media alike.
     */
    val mainScreen get() = MainScreen(
        id = id,
        title = title,
        subtitle = subtitle,
        typeDescription = when (stationType) {
            StationType.RADIO -> MainScreenType.RADIO
            StationType.PODCAST -> MainScreenType.PODCAST
            StationType.TV -> MainScreenType.TV
            StationType.VOD -> MainScreenType.VOD
        }.value,
        stream = stream,
        streamHd = streamHd,
        songOnair = songOnair,
        picture = picture,
        defaultCoverart = defaultCoverart,
        url = stream,
        media = stream
    )

    companion object CREATOR : Parcelable.Creator<Station> {
        override fun createFromParcel(parcel: Parcel): Station {
            // Reads values in writeToParcel's order; title and subtitle are cast to non-null
            // String, and enumValueOf rebuilds the type from its name, throwing
            // IllegalArgumentException for an unknown name.
            return Station(
                    parcel.readInt(),
                    parcel.readString() as String,
                    parcel.readString() as String,
                    enumValueOf<StationType>(parcel.readString()),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<Station?> {
            return arrayOfNulls(size)
        }
    }
}
