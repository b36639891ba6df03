/*
 * Holds one track that Gson fills from keys such as trackId and artworkUrl1000, Realm stores keyed
 * on trackId, and Android passes between components as a Parcelable. The constructor defaults let
 * Realm and Gson create an empty instance first. The date field sits outside the constructor, so
 * the parcel writer and reader treat it as a trailing extra value. The station property reshapes
 * the track into a podcast-typed Station.
 */
package net.zalmeza.telestense.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

import java.util.Date

@RealmClass
open class SongOnair(
    @SerializedName("trackId")
    @PrimaryKey
    var trackId: String = "0",
    @SerializedName("artistName")
    var artistName: String = "",
    @SerializedName("trackName")
    var trackName: String = "",
    @SerializedName("artworkUrl1000")
    var artworkUrl: String = "",
    @SerializedName("isSong")
    var isSong: Boolean = false,
    @SerializedName("trackViewUrl")
    var trackViewUrl: String = "",
    @SerializedName("previewUrl")
    var previewUrl: String = ""
) : RealmModel, Parcelable {

    /**
     * Holds the creation time unless createFromParcel overwrites it after construction.
     */
    var date: Date = Date()

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the seven constructor fields and then the date millis in the exact order
        // createFromParcel reads them back; the boolean travels as 1 or 0.
        parcel.run {
            writeString(trackId)
            writeString(artistName)
            writeString(trackName)
            writeString(artworkUrl)
            writeInt(if (isSong) 1 else 0)
            writeString(trackViewUrl)
            writeString(previewUrl)
            writeLong(date.time)
        }
    }

    /**
     * Built fresh on each access; trackId must be a decimal integer such as "42", otherwise
     * parseInt throws NumberFormatException.
     */
    val station: Station get() {
        return Station(
            id = Integer.parseInt(trackId),
            title = trackName,
            subtitle = artistName,
            stationType = StationType.PODCAST,
            stream = previewUrl,
            streamHd = null,
            songOnair = null,
            defaultCoverart = null,
            picture = artworkUrl
        )
    }

    companion object CREATOR : Parcelable.Creator<SongOnair> {
        override fun createFromParcel(parcel: Parcel): SongOnair {
            return SongOnair(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString()
            ).apply { date = Date(parcel.readLong()) }
        }

        override fun newArray(size: Int): Array<SongOnair?> {
            return arrayOfNulls(size)
        }
    }
}
