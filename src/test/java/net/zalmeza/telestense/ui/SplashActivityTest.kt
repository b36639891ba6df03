/*
 * Checks the launch screen against the BackendServer. It loads the station's data and starts
 * MainActivity with a Radio extra. When the backend answers 503 it shows the error and a retry
 * button that loads again. With no active network it shows the base error during launch.
 */
package net.zalmeza.telestense.ui

import android.net.ConnectivityManager
import android.os.Parcel
import android.view.View

import kotlinx.android.synthetic.main.activity_splash.*

import net.zalmeza.telestense.R
import net.zalmeza.telestense.host.BackendServer
import net.zalmeza.telestense.host.Host
import net.zalmeza.telestense.model.Radio
import net.zalmeza.telestense.ui.activities.MainActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Host.startBackend()
    }

    @After
    fun stopBackend() = backend.close()

    @Test
    fun loadsTheStationAndOpensMainActivityWithIt() {
        val splash = Host.launchSplash()
        // peek leaves the intent queued, so the nextStartedActivity call that follows returns it.
        Host.waitFor("MainActivity") { shadowOf(splash).peekNextStartedActivity() != null }
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val radio = intent.getParcelableExtra<Radio>("radio")!!
        assertEquals("Telestense Radio", radio.stationName)
        // The labels and section titles come from the backend's data files, in their order.
        assertEquals(listOf("On Air", "Stations", "Podcasts", "Videos", "Website"), radio.menu.items.map { it.label })
        assertEquals(listOf("Our stations", "Highlights"), radio.mainScreenList.map { it.title })

        // On a device the radio reaches MainActivity through a Parcel.
        val parcel = Parcel.obtain()
        radio.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // Rewinding the data position to 0 is needed because reading would otherwise start where
        // writing ended.
        val received = Radio.createFromParcel(parcel)
        assertEquals(radio, received)
        // The second section's item urls are compared as well, so nested items are shown to
        // survive the round trip.
        assertEquals(radio.mainScreenList[1].items.map { it.url }, received.mainScreenList[1].items.map { it.url })
    }

    @Test
    fun aFailingBackendShowsTheErrorAndRetryLoadsAgain() {
        backend.unavailable = true
        val splash = Host.launchSplash()
        Host.waitFor("the error") { splash.errortextView.visibility == View.VISIBLE }
        // After a failure the progress bar is gone and retry is shown. Clicking retry brings the
        // progress bar back at once.
        assertEquals(View.GONE, splash.progressBar.visibility)
        assertEquals(View.VISIBLE, splash.retryButton.visibility)

        backend.unavailable = false
        splash.retryButton.performClick()
        assertEquals(View.VISIBLE, splash.progressBar.visibility)
        Host.waitFor("MainActivity") { shadowOf(splash).peekNextStartedActivity() != null }
    }

    @Test
    fun withoutNetworkItShowsTheError() {
        // Setting the active network info to null makes the app see no connection, so the error
        // shows as soon as the launch is done.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = Host.launchSplash()
        assertEquals(splash.getString(R.string.base_error), splash.errortextView.text.toString())
        assertEquals(View.VISIBLE, splash.retryButton.visibility)
    }
}
