/*
 * The app's calls to its backend, over the Retrofit interface FSService. The startup call goes to
 * the base URL (Config.baseURL, or the system property "telestense.baseURL" where it is set); every
 * other address comes from the data. Each call answers its callback on the main thread.
 */
package net.zalmeza.telestense.api

import android.os.Handler
import android.os.Looper

import net.zalmeza.telestense.Config
import net.zalmeza.telestense.model.Episode
import net.zalmeza.telestense.model.Podcast
import net.zalmeza.telestense.model.Radio
import net.zalmeza.telestense.model.SongOnair
import net.zalmeza.telestense.model.Station
import net.zalmeza.telestense.model.VOD

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class API {

    private val service: FSService = Retrofit.Builder()
        .baseUrl(System.getProperty("telestense.baseURL") ?: Config.baseURL)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(FSService::class.java)

    fun getRadio(callback: ApiCallback<Radio>) =
        service.fetchRoot().answer(object : ApiCallback<Radio> {
            override fun onSuccess(model: Radio) =
                if (model.mainScreenContent.isNullOrEmpty()) callback.onSuccess(model) else getMainScreen(model, callback)

            override fun onError(error: String) = callback.onError(error)
        }) { it.radio.apply { mainScreenList = mutableListOf() } }

    fun getMainScreen(radio: Radio, callback: ApiCallback<Radio>) =
        service.fetchMainScreen(radio.mainScreenContent ?: "").answer(callback) { radio.apply { mainScreenList = it.toMutableList() } }

    fun getStations(url: String, callback: ApiCallback<List<Station>>) =
        service.fetchStations(url).answer(callback) { it.stations.stations }

    fun getSongOnair(url: String, callback: ApiCallback<SongOnair>) =
        service.fetchSongOnair(url).answer(callback) { it }

    fun getPodcasts(url: String, callback: ApiCallback<List<Podcast>>) =
        service.fetchPodcasts(url).answer(callback) { it.podcasts.podcasts }

    fun getPodcastDetail(podcast: Podcast, callback: ApiCallback<List<Episode>>) =
        service.fetchPodcastDetail(podcast.url).answer(callback) { it.podcastDetail.episodes }

    fun getVOD(url: String, callback: ApiCallback<List<VOD>>) =
        service.fetchVOD(url).answer(callback) { it.vods.vods }

    fun getVODDetail(vod: VOD, callback: ApiCallback<List<Episode>>) =
        service.fetchVODDetail(vod.url).answer(callback) { it.vodDetail.episodes }

    /**
     * Enqueues the call and answers the callback with the model that [extract] takes from the
     * answer, or with an error when the request fails or the answer does not hold that model.
     */
    private fun <T, R> Call<T>.answer(callback: ApiCallback<R>, extract: (T) -> R?) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val model = try {
                response.body()?.let(extract)
            } catch (e: NullPointerException) {
                null
            }
            when {
                !response.isSuccessful -> callback.onError("HTTP ${response.code()} ${response.message()}")
                model == null -> callback.onError("Unreadable answer from ${call.request().url()}")
                else -> callback.onSuccess(model)
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            callback.onError(t.message ?: t.toString())
        }
    })
}
