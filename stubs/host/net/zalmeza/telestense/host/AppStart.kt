/*
 * The app's start on this machine (mvn test -Dtest=AppStart): the stand-in backend, then under
 * Robolectric the launcher activity followed to MainActivity, and what its screen shows printed.
 */
package net.zalmeza.telestense.host

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.navigation.NavigationView

import net.zalmeza.telestense.R

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        Host.startBackend().use { backend ->
            println("Stand-in backend at ${backend.baseUrl}")
            val main = Host.launchApp()
            Host.waitFor("On Air sections") { (main.findViewById<ViewGroup>(R.id.onair_section)?.childCount ?: 0) > 0 }
            println("MainActivity shows:")
            print(main.window.decorView)
            val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
            println("Drawer menu: " + (0 until menu.size()).joinToString(", ") { i -> menu.getItem(i).let { if (it.isChecked) "[${it.title}]" else "${it.title}" } })
        }
    }

    private fun print(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
