/*
 * The host's part under Robolectric, which stands in for an Android device here: it starts the
 * stand-in backend and points the app at it, lets the main looper run while the network answers,
 * binds RadioPlayerService for the activities and hands it the start commands they send, as Android
 * does, and follows the launcher activity to MainActivity.
 */
package net.zalmeza.telestense.host

import android.content.ComponentName
import android.content.Intent
import android.os.Looper

import net.zalmeza.telestense.RadioPlayer.RadioPlayerService
import net.zalmeza.telestense.model.Radio
import net.zalmeza.telestense.ui.activities.MainActivity
import net.zalmeza.telestense.ui.activities.SplashActivity

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import java.time.Duration

object Host {

    /** The player service that binds of the app get, once [playerService] has made it. */
    lateinit var service: RadioPlayerService

    /** The MainActivity that [launchMain] started last, to take it through its lifecycle. */
    lateinit var main: ActivityController<MainActivity>

    fun startBackend(): BackendServer = BackendServer().also { System.setProperty("telestense.baseURL", it.baseUrl) }

    /** Runs the main looper until [condition] holds; [advance] lets the clock run too (for the player). */
    fun waitFor(what: String, advance: Boolean = false, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            if (advance) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) else shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Creates the player service and tells Robolectric to hand its binder to whoever binds it. */
    fun playerService(): RadioPlayerService {
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.buildService(RadioPlayerService::class.java).create().get()
        val intent = Intent(app, RadioPlayerService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, RadioPlayerService::class.java), service.onBind(intent))
        return service
    }

    /** The launcher activity, as a user starts the app. */
    fun launchSplash(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Starts the app and follows SplashActivity to MainActivity once the radio has arrived; [radio]
     * may change the radio on its way, as another backend's answer would.
     */
    fun launchApp(radio: (Radio) -> Radio = { it }): MainActivity {
        playerService()
        val splash = launchSplash()
        waitFor("MainActivity") { shadowOf(splash).peekNextStartedActivity() != null }
        val intent = shadowOf(splash).nextStartedActivity
        intent.putExtra("radio", radio(intent.getParcelableExtra("radio")!!))
        return launchMain(intent)
    }

    /** MainActivity started with [intent], bound to the player service, which gets the start commands sent to it. */
    fun launchMain(intent: Intent): MainActivity {
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        generateSequence { app.nextStartedService }
            .filter { it.component?.className == RadioPlayerService::class.java.name }
            .forEachIndexed { i, start -> service.onStartCommand(start, 0, i + 1) }
        shadowOf(Looper.getMainLooper()).idle()
        return main.get()
    }
}
