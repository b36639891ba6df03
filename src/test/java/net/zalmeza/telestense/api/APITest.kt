package net.zalmeza.telestense.api

import net.zalmeza.telestense.host.BackendServer
import net.zalmeza.telestense.host.Host
import net.zalmeza.telestense.model.Radio
import net.zalmeza.telestense.model.Station
import net.zalmeza.telestense.model.StationType

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class APITest {
    private lateinit var backend: BackendServer

    /** Records what a call answers. */
    private class Answer<T> : ApiCallback<T> {
        var model: T? = null
        var error: String? = null
        override fun onSuccess(model: T) { this.model = model }
        override fun onError(error: String) { this.error = error }
        fun await(): Answer<T> = also { Host.waitFor("the answer") { model != null || error != null } }
    }

    @Before
    fun startBackend() {
        backend = Host.startBackend()
    }

    @After
    fun stopBackend() = backend.close()

    @Test
    fun stationsComeFromTheMenuAddressTvIncluded() {
        val answer = Answer<List<Station>>()
        API().getStations(backend.baseUrl + "stations.php", answer)
        val stations = answer.await().model!!
        assertEquals(listOf("Telestense Radio", "Telestense Classic", "Telestense TV"), stations.map { it.title })
        assertEquals(StationType.TV, stations[2].stationType)
    }

    @Test
    fun mainScreenRefreshPutsANewListIntoTheRadio() {
        val radio = Answer<Radio>().also { API().getRadio(it) }.await().model!!
        val before = radio.mainScreenList
        val answer = Answer<Radio>()
        API().getMainScreen(radio, answer)
        assertTrue(answer.await().model === radio)
        assertNotSame(before, radio.mainScreenList)
        assertEquals(before, radio.mainScreenList)
    }

    @Test
    fun failedRequestsAndUnreadableAnswersReachOnError() {
        val missing = Answer<List<Station>>().also { API().getStations(backend.baseUrl + "nothing.php", it) }.await()
        assertTrue(missing.error!!.contains("404"))
        val unreadable = Answer<List<Station>>().also { API().getStations(backend.baseUrl + "podcasts.php", it) }.await()
        assertEquals(null, unreadable.model)
        backend.close()
        val unreachable = Answer<List<Station>>().also { API().getStations(backend.baseUrl + "stations.php", it) }.await()
        assertEquals(null, unreachable.model)
    }
}
