/*
 * Builds and caches the browse tree for a media browser: a root menu, a station list, a podcast
 * list and per-podcast episode lists, each loaded through API callbacks. getRoot must run first,
 * since it stores the station and podcast endpoints that getStations and getPodcasts read.
 * getPodcastsDetails in turn looks up the podcasts that getPodcasts fetched. Each list is cached
 * once it is non-empty, so later calls answer from memory. An error or an empty result leaves the
 * cache empty, and the next call asks the API again.
 */
package net.zalmeza.telestense.RadioPlayer

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat

import net.zalmeza.telestense.api.API
import net.zalmeza.telestense.api.ApiCallback
import net.zalmeza.telestense.model.Episode
import net.zalmeza.telestense.model.MenuType
import net.zalmeza.telestense.model.Podcast
import net.zalmeza.telestense.model.Radio
import net.zalmeza.telestense.model.Station
import net.zalmeza.telestense.model.StationType

class AndroidAutoDataSource {

    /**
     * Set by getRoot from the first menu item of the matching type, then read by getStations and
     * getPodcasts.
     */
    private var stationsAPIURL = ""
    private var podcastsAPIURL = ""

    private val api : API = API()
    var stations: List<Station> = listOf()
    var podcasts: List<Podcast> = listOf()

    private var rootList: List<MediaBrowserCompat.MediaItem> = listOf()
    private var stationsList: List<MediaBrowserCompat.MediaItem> = listOf()
    private var podcastsList: List<MediaBrowserCompat.MediaItem> = listOf()
    /**
     * Both maps use the media id passed to getPodcastsDetails as the key: podcastDetails keeps the
     * raw episodes and podcastDetailsMap keeps the MediaItems returned to callers.
     */
    var podcastDetails: MutableMap<String, List<Episode>> = mutableMapOf()
    var podcastDetailsMap: MutableMap<String, List<MediaBrowserCompat.MediaItem>> = mutableMapOf()

    /**
     * Assigned only when getRadio succeeds, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var radio: Radio

    /**
     * Generate root list
     */
    fun getRoot(callback: (List<MediaBrowserCompat.MediaItem>) -> Unit) {
        //Return cached menu
        if (rootList.isNotEmpty()) {
            // The cache test is emptiness, so a root that came out empty is fetched again on every
            // call.
            callback(rootList)
            return
        }
        //Get main radio data
        api.getRadio(object : ApiCallback<Radio> {
            override fun onSuccess(model: Radio) {
                radio = model
                //Show menu if there are alternative items and not in full screen mode
                val menuItems = radio.menu.items.filter { item -> item.menuType == MenuType.ALTERNATIVE }
                // With a full screen player, or with no alternative items, the tree collapses to
                // the single radio item in the else branch.
                if (!radio.fullScreenPlayer && menuItems.isNotEmpty()) {
                    //Create menu
                    val menu: MutableList<MediaBrowserCompat.MediaItem> = mutableListOf()
                    if (menuItems.isNotEmpty()) {
                        //Set stations API URL
                        stationsAPIURL = menuItems.first().apiURL
                        //Add stations menu item
                        val nodeDetail = MediaDescriptionCompat.Builder().setMediaId(STATIONS_ROOT).setTitle("Stations").build()
                        // FLAG_BROWSABLE marks the node as a folder the browser can open, not a
                        // playable item.
                        val node = MediaBrowserCompat.MediaItem(nodeDetail, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
                        menu.add(node)
                    }
                    //Get podcast menu items
                    val podcastItems = radio.menu.items.filter { item -> item.menuType == MenuType.PODCAST }
                    if (podcastItems.isNotEmpty()) {
                        //Set Podcasts API URL
                        podcastsAPIURL = podcastItems.first().apiURL
                        //Add podcasts menu item
                        val nodeDetail = MediaDescriptionCompat.Builder().setMediaId(PODCASTS_ROOT).setTitle("Podcasts").build()
                        val node = MediaBrowserCompat.MediaItem(nodeDetail, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
                        menu.add(node)
                    }
                    //Copy to immutable one time list
                    rootList = menu.toList()
                    //Return root list
                    callback(rootList)
                } else {
                    //Only one station
                    rootList = listOf(radio.mediaItem)
                    // Pre-filling stationsList and stations means getStations returns this one
                    // station from the cache without a network call, even though stationsAPIURL is
                    // never set on this path.
                    stationsList = listOf(radio.mediaItem)
                    stations = listOf(radio.station)
                    //Return root list
                    callback(rootList)
                }
            }
            override fun onError(error: String) {
                // On failure the callback gets what rootList holds, which is empty here because a
                // non-empty cache would have returned earlier.
                callback(rootList)
            }
        })
    }

    /**
     * Get stations list
     */
    fun getStations(callback: (List<MediaBrowserCompat.MediaItem>) -> Unit) {
        //Return cached stations list
        if (stationsList.isNotEmpty()) {
            callback(stationsList)
        } else {
            api.getStations(stationsAPIURL, object : ApiCallback<List<Station>> {
                override fun onSuccess(model: List<Station>) {
                    //Filter TV stations out
                    stations = model.filter { item -> item.stationType != StationType.TV }
                    //Map stations collection to MediaItem list
                    stationsList = stations.map { station -> station.mediaItem }
                    //Return stations list
                    callback(stationsList)
                }
                override fun onError(error: String) {
                    // Passes the still-empty cache, so the browser shows no stations and a later
                    // call retries.
                    callback(stationsList)
                }
            })
        }
    }

    /**
     * Get podcasts list
     */
    fun getPodcasts(callback: (List<MediaBrowserCompat.MediaItem>) -> Unit) {
        //Return cached podcasts list
        if (podcastsList.isNotEmpty()) {
            callback(podcastsList)
        } else {
            api.getPodcasts(podcastsAPIURL, object : ApiCallback<List<Podcast>> {
                override fun onSuccess(model: List<Podcast>) {
                    // Keeping the Podcast objects lets getPodcastsDetails resolve an episode
                    // request by podcast id.
                    podcasts = model
                    //Map podcasts collection to MediaItem list
                    podcastsList = podcasts.map { podcast -> podcast.mediaItem }
                    //Return podcasts list
                    callback(podcastsList)
                }
                override fun onError(error: String) {
                    callback(podcastsList)
                }
            })
        }
    }

    /**
     * Get podcast details
     */
    fun getPodcastsDetails(key: String, callback: (List<MediaBrowserCompat.MediaItem>) -> Unit) {
        //Return cached podcast details
        if (podcastDetailsMap[key] != null && podcastDetailsMap[key]!!.isNotEmpty()) {
            callback(podcastDetailsMap[key]!!)
        } else {
            //Get podcast id
            val podcastId = key.replace(PODCASTS_DETAILS, "").toInt()
            //Get podcast
            val podcast = podcasts.singleOrNull { p -> p.id == podcastId } ?: return callback(listOf())
            //Get episodes
            api.getPodcastDetail(podcast, object : ApiCallback<List<Episode>> {
                override fun onSuccess(model: List<Episode>) {
                    //Cache episodes
                    podcastDetails[key] = model
                    //Map episodes collection to MediaItem list
                    podcastDetailsMap[key] = model.map { episode -> episode.mediaItem }
                    //Return podcast details
                    callback(podcastDetailsMap[key]!!)
                }
                override fun onError(error: String) {
                    // Unlike the other loaders, a failure here returns a fresh empty list and
                    // leaves both caches untouched.
                    callback(listOf())
                }
            })
        }
    }
}
