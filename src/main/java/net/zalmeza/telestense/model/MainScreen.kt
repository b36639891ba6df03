/*
 * Represents one main-screen entry that is stored in Realm, filled by Gson from JSON and passed
 * between components as a Parcelable. The class and its properties are open and every constructor
 * argument has a default, which gives it a no-argument constructor. Identity rests only on id,
 * which is also the primary key. The type is derived on each read from the stored typeDescription
 * string.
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
open class MainScreen(
    @PrimaryKey @SerializedName("id") open var id: Int = 0,
    @SerializedName("title") open var title: String = "",
    @SerializedName("subtitle") open var subtitle: String = "",
    @SerializedName("function") open var typeDescription: String = MainScreenType.RADIO.value,
    @SerializedName("stream") open var stream: String? = null,
    @SerializedName("stream_hd") open var streamHd: String? = null,
    @SerializedName("song_onair") open var songOnair: String? = null,
    @SerializedName("picture") open var picture: String? = null,
    @SerializedName("default_coverart") open var defaultCoverart: String? = null,
    @SerializedName("url") open var url: String? = null,
    @SerializedName("media") open var media: String? = null
) : RealmModel, Parcelable {

    companion object CREATOR : Parcelable.Creator<MainScreen> {
        /**
         * Reads the fields in the same order writeToParcel writes them. Only title, subtitle and
         * typeDescription are asserted non-null, which matches their non-null property types.
         */
        override fun createFromParcel(parcel: Parcel): MainScreen {
            return MainScreen(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MainScreen?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * Set to the time the object is built. It is not parceled, so an unparceled copy gets a fresh
     * timestamp.
     */
    open var date: Date = Date()

    val type: MainScreenType get() = MainScreenType.from(typeDescription)

    /**
     * Two entries with the same id are equal even if every other field differs, which keeps set
     * and map behaviour consistent with the primary key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MainScreen) return false

        return id == other.id
    }

    override fun hashCode(): Int {
        // Uses the id itself, so entries with ids 3 and 3 land in the same bucket, as equals
        // requires.
        return id
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here defines the parcel format. It must stay in step with createFromParcel, and
     * adding a field means adding it to both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            writeString(title)
            writeString(subtitle)
            writeString(typeDescription)
            writeString(stream)
            writeString(streamHd)
            writeString(songOnair)
            writeString(picture)
            writeString(defaultCoverart)
            writeString(url)
            writeString(media)
        }
    }

}
