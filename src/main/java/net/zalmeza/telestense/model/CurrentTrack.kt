/*
 * Holds the track or station that is currently playing and keeps three platform views of it in
 * step: a media-session description, media-session metadata with artwork, and a cast queue item.
 * The init block builds all three from the default field values, so the lateinit properties are
 * set before any caller reads them. Each updateWith overload copies fields from its source and
 * then loads artwork asynchronously through updateBitmap. The views that depend on that artwork
 * are rebuilt only inside its callback, and the caller's callback runs after them.
 */
package net.zalmeza.telestense.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.common.images.WebImage

class CurrentTrack {

    /**
     * Starts as "0" with empty strings and null stream and artwork, and the init block builds its
     * first views from these values.
     */
    var id: String = "0"
    var title: String = ""
    var subTitle: String = ""
    var description: String = ""
    var bitmapURL: String? = null
    var stream: String? = null
    var bitmap: Bitmap? = null

    lateinit var mediaDescription: MediaDescriptionCompat
    lateinit var mediaMetadataCompat: MediaMetadataCompat
    lateinit var mediaQueueItem: MediaQueueItem

    init {
        updateMediaDescription()
        updateMediaQueueItem()
        updateMediaMetadataCompat()
    }

    /**
     * Takes the track id, the track name as title and the artist as description, and leaves
     * subTitle and stream unchanged. Only the description and metadata are rebuilt, after the
     * artwork settles, and the queue item keeps its previous stream.
     */
    fun updateWith(songOnair: SongOnair, context: Context, callback: () -> Unit ) {
        this.id = songOnair.trackId
        this.title = songOnair.trackName
        this.description = songOnair.artistName
        this.bitmapURL = songOnair.artworkUrl
        updateBitmap(context) {
            updateMediaDescription()
            updateMediaMetadataCompat()
            callback()
        }
    }

    /**
     * The cover art falls back to the picture when defaultCoverart is null. isHD picks streamHd
     * over stream.
     */
    fun updateWith(station: Station, isHD: Boolean, context: Context, callback: () -> Unit ) {
        this.id = station.id.toString()
        this.title = station.title
        this.subTitle = station.title
        this.description = station.subtitle
        this.bitmapURL = station.defaultCoverart ?: station.picture
        this.stream = if (isHD) station.streamHd else station.stream
        // The metadata is not rebuilt on this path, so its bitmap stays as it was until the
        // song-based overload runs.
        updateBitmap(context) {
            updateMediaDescription()
            callback()
        }
        // Runs right away, before the artwork finishes loading. It needs only the URL and stream,
        // not the bitmap.
        updateMediaQueueItem()
    }

    private fun updateMediaDescription() {
        mediaDescription = MediaDescriptionCompat.Builder()
            .setMediaId(this.id)
            .setIconUri(Uri.parse(this.bitmapURL ?: ""))
            .setTitle(this.title)
            .setSubtitle(this.subTitle)
            .setDescription(this.description)
            .build()
    }

    /**
     * The three text fields are spread across keys: description goes under the title key, subTitle
     * under the artist key and title under the album title key. For a song, that puts the artist
     * under the title key and the track name under the album title key.
     */
    private fun updateMediaMetadataCompat() {
        mediaMetadataCompat = MediaMetadataCompat.Builder()
            .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, this.bitmap)
            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, this.bitmap)
            .putString(MediaMetadata.KEY_TITLE, this.description)
            .putString(MediaMetadata.KEY_ARTIST, this.subTitle)
            .putString(MediaMetadata.KEY_ALBUM_TITLE, this.title)
            .build()
    }

    private fun updateMediaQueueItem() {
        // First create a MetaData object for the media item
        val mediaMetaData =
            MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC)
        mediaMetaData.putString(MediaMetadata.KEY_TITLE, this.description)
        mediaMetaData.putString(MediaMetadata.KEY_ARTIST, this.subTitle)
        mediaMetaData.putString(MediaMetadata.KEY_ALBUM_TITLE, this.title)
        // An image is attached only when an artwork URL exists.
        bitmapURL?.also { mediaMetaData.addImage(WebImage(Uri.parse(it))) }

        // Now create the media info object which wraps the metadata object
        val mediaInfo = MediaInfo.Builder(this.stream ?: "")
            .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
            .setContentType("audio/x-unknown")
            .setMetadata(mediaMetaData)
            .build()

        mediaQueueItem = MediaQueueItem.Builder(mediaInfo).build()
    }

    /**
     * Calls the callback once on success or failure. When there is no URL, it clears the bitmap
     * and calls the callback synchronously, before returning.
     */
    private fun updateBitmap(context: Context, callback: () -> Unit) {
        bitmapURL?.also { u ->
            Glide.with(context).asBitmap().load(u).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    this@CurrentTrack.bitmap = resource
                    callback()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    this@CurrentTrack.bitmap = null
                    callback()
                }

                // Nothing is done here, and callback is not invoked, so a cleared load never
                // rebuilds the views.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        } ?: run {
            bitmap = null
            callback()
        }
    }

}
