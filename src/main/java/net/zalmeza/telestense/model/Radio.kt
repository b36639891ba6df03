/*
 * Radio holds one station's configuration as decoded from JSON through Gson's serialized names,
 * and it can travel between Android components as a Parcelable. The parcel constructor reads the
 * fields in exactly the order that writeToParcel writes them. That order includes the nested menu
 * and a count-prefixed list of main screen entries. Computed properties turn the same data into a
 * MainScreen, a Station and a playable media browser item, building a new object on every access.
 */
package net.zalmeza.telestense.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import com.google.gson.annotations.SerializedName

/**
 * mainScreenList carries no serialized name, so the JSON mapping does not fill it by that name; it
 * starts empty, and the parcel constructor appends to it.
 */
data class Radio (
    @SerializedName("id") val id: Int,
    @SerializedName("station_name") val stationName: String,
    @SerializedName("station_subtitle") val stationSubtitle: String,
    @SerializedName("station_type") val stationType: StationType,
    @SerializedName("full_screen_player") val fullScreenPlayer: Boolean,
    @SerializedName("main_stream") val mainStream: String,
    @SerializedName("main_stream_hd") val mainStreamHD: String?,
    @SerializedName("song_onair") val songOnAir: String,
    @SerializedName("song_onair_refresh") val songAirRefresh: Int,
    @SerializedName("onair_picture") val onairPicture: String,
    @SerializedName("onair_picture_refresh") val onairPictureRefresh: Int,
    @SerializedName("main_screen_content_refresh") val mainScreenContentRefresh: Int,
    @SerializedName("default_picture") val defaultPicture: String,
    @SerializedName("default_coverart") val defaultCoverArt: String,
    @SerializedName("main_screen_content") val mainScreenContent: String?,
    @SerializedName("main_content_count") val mainContentCount: Int,
    @SerializedName("save_track") val saveTrack: Boolean,
    @SerializedName("recently_played") val recentlyPlayed: Boolean,
    @SerializedName("menu") val menu: Menu,
    var mainScreenList: MutableList<MainScreenList> = mutableListOf()
                 ): Parcelable
{
    // Each read must line up with the matching write in writeToParcel, because one mismatch shifts
    // every read after it. The readString()!! calls throw when a non-null field comes back null;
    // only mainStreamHD and mainScreenContent are read as nullable. Booleans arrive as 0 or 1
    // ints.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        StationType.valueOf(parcel.readString()!!),
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        Menu.CREATOR.createFromParcel(parcel)) {
        // The count comes from writeToParcel; for example, 3 decodes three entries in a row, and 0
        // skips the loop.
        var size = parcel.readInt()
        while (size != 0) {
            mainScreenList.add(MainScreenList.CREATOR.createFromParcel(parcel))
            --size
        }
    }

    // The when has no else branch, so it must cover every StationType constant; a new constant
    // needs a matching branch here. url and media are always null in the result.
    val mainScreen: MainScreen get() {
        val mainScreenType = when (stationType) {
            StationType.RADIO -> MainScreenType.RADIO
            StationType.PODCAST -> MainScreenType.PODCAST
            StationType.TV -> MainScreenType.TV
            StationType.VOD -> MainScreenType.VOD
        }
        return MainScreen(
            id = id,
            title = stationName,
            subtitle = stationSubtitle,
            typeDescription = mainScreenType.value,
            stream = mainStream,
            streamHd = mainStreamHD,
            songOnair = songOnAir,
            picture = defaultPicture,
            defaultCoverart = defaultCoverArt,
            url = null,
            media = null
        )
    }

    val station: Station get() {
        return Station(
            id = id,
            title = stationName,
            subtitle = stationSubtitle,
            stationType = stationType,
            stream = mainStream,
            streamHd = mainStreamHD,
            songOnair = songOnAir,
            defaultCoverart = defaultCoverArt,
            picture = defaultPicture
        )
    }

    // The media id is the numeric id as text, so 42 becomes "42". FLAG_PLAYABLE marks the item as
    // something a browser client plays rather than opens as a folder.
    val mediaItem: MediaBrowserCompat.MediaItem get() {
        return MediaBrowserCompat.MediaItem(
            MediaDescriptionCompat.Builder()
                .setMediaId(id.toString())
                .setIconUri(Uri.parse(defaultCoverArt))
                .setTitle(stationName)
                .setSubtitle(stationSubtitle)
                .build(),
            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int
    ) {
        parcel.writeInt(id)
        parcel.writeString(stationName)
        parcel.writeString(stationSubtitle)
        // The type is stored by constant name, so reading it back with valueOf only works if the
        // constant still exists under that name.
        parcel.writeString(stationType.name)
        parcel.writeInt(if (fullScreenPlayer) 1 else 0)
        parcel.writeString(mainStream)
        parcel.writeString(mainStreamHD)
        parcel.writeString(songOnAir)
        parcel.writeInt(songAirRefresh)
        parcel.writeString(onairPicture)
        parcel.writeInt(onairPictureRefresh)
        parcel.writeInt(mainScreenContentRefresh)
        parcel.writeString(defaultPicture)
        parcel.writeString(defaultCoverArt)
        parcel.writeString(mainScreenContent)
        parcel.writeInt(mainContentCount)
        parcel.writeInt(if (saveTrack) 1 else 0)
        parcel.writeInt(if (recentlyPlayed) 1 else 0)
        menu.writeToParcel(parcel, 0 )
        // The size is written before the entries so that the reading constructor knows how many to
        // decode.
        parcel.writeInt(mainScreenList.size)
        mainScreenList.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // The companion is named CREATOR because Android's Parcelable mechanism looks up a creator by
    // that name.
    companion object CREATOR : Parcelable.Creator<Radio> {
        override fun createFromParcel(parcel: Parcel): Radio {
            return Radio(parcel)
        }

        override fun newArray(size: Int): Array<Radio?> {
            return arrayOfNulls(size)
        }
    }
}
