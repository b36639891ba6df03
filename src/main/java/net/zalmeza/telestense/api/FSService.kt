/*
 * Retrofit declarations for the backend API. Only the startup call has a fixed path relative to
 * the base URL. Every other call takes its address from the caller through @Url. Each method
 * returns a Call, which does nothing until it is executed or enqueued.
 */
package net.zalmeza.telestense.api

import net.zalmeza.telestense.Config
import net.zalmeza.telestense.model.MainScreenList
import net.zalmeza.telestense.model.PodcastDetailResponse
import net.zalmeza.telestense.model.PodcastsResponse
import net.zalmeza.telestense.model.RootResponse
import net.zalmeza.telestense.model.SongOnair
import net.zalmeza.telestense.model.StationsResponse
import net.zalmeza.telestense.model.VODDetailResponse
import net.zalmeza.telestense.model.VODResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface FSService {

    // System

    @GET(Config.apiStartup)
    fun fetchRoot(): Call<RootResponse>

    @GET
    fun fetchMainScreen(@Url url: String): Call<List<MainScreenList>>

    // Audio / Radio

    @GET
    fun fetchStations(@Url url: String): Call<StationsResponse>

    @GET
    fun fetchSongOnair(@Url url: String): Call<SongOnair>

    // Audio / Podcasts

    @GET
    fun fetchPodcasts(@Url url: String): Call<PodcastsResponse>

    @GET
    fun fetchPodcastDetail(@Url url: String): Call<PodcastDetailResponse>

    // Video

    @GET
    fun fetchVOD(@Url url: String): Call<VODResponse>

    @GET
    fun fetchVODDetail(@Url url: String): Call<VODDetailResponse>
}
