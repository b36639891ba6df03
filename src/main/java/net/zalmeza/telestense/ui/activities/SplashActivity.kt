/*
 * Fetches a Radio through API while a progress bar is shown, and on failure shows an error text
 * with a retry button. Realm's default configuration is set before the first fetch. The shared
 * callback turns the API result into either startMainActivity or showError. The retry button
 * reruns start, so a user can fetch again any number of times.
 */
package net.zalmeza.telestense.ui.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.AlarmClock
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import io.realm.Realm
import io.realm.RealmConfiguration

import kotlinx.android.synthetic.main.activity_splash.*

import net.zalmeza.telestense.R
import net.zalmeza.telestense.api.API
import net.zalmeza.telestense.api.ApiCallback
import net.zalmeza.telestense.model.Radio

/**
 * This activity is the entry point of the application. It sets up Realm, loads the [Radio]
 * configuration from remote and launches the [MainActivity].
 */
class SplashActivity : AppCompatActivity() {

    private val api = API()

    /**
     * One callback object is reused for every fetch, so a retry reports back through the same two
     * paths.
     */
    private val callback = object : ApiCallback<Radio> {
                   override fun onSuccess(model: Radio) {
                               startMainActivity(model)
                               }

                  override fun onError(error: String) {
                               showError(error)
                               }
    }

    override  fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         setContentView(R.layout.activity_splash)
         // Realm gets its default configuration here, before start asks for data.
         setupRealm()
         start()
         retryButton.setOnClickListener(object : View.OnClickListener {
             override fun onClick(v: View?) {
                 start()
             }
         })
    }

    /**
     * When no network is reported, the API is never called and the base error string is shown with
     * the retry button.
     */
    private fun start() {
        if (isNetworkConnected()) {
            isLoading(true)
            api.getRadio(callback)
        } else {
            showError(getString(R.string.base_error))
        }
    }

    /**
     * This is true only when an active network exists and reports itself connected, so there is no
     * network when activeNetworkInfo is null.
     */
    private fun isNetworkConnected(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as
                ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return (networkInfo != null && networkInfo.isConnected)
    }

    /**
     * The flag toggles three views together: true shows only the progress bar, and false hides it
     * and shows the retry button and error text.
     */
    private fun isLoading(state: Boolean) {
        if (state) {
            progressBar.visibility = View.VISIBLE
            retryButton.visibility = View.GONE
            errortextView.visibility = View.GONE
        } else {
            progressBar.visibility = View.GONE
            retryButton.visibility = View.VISIBLE
            errortextView.visibility = View.VISIBLE
        }
    }

    private fun showError(message: String) {
        isLoading(false)
        errortextView.text = message
    }

    private fun startMainActivity(radio: Radio) {
        val intent = Intent(this, MainActivity::class.java)
        // The "splash" message lets MainActivity tell this launch apart from others.
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, "splash")
        // Radio has to be storable as an intent extra for this putExtra call to compile.
        intent.putExtra("radio", radio)
        startActivityForResult(intent, 1)
    }

    /**
     * If the stored schema needs a migration, Realm deletes the local database instead of
     * migrating it, so locally stored data is lost.
     */
    private fun setupRealm() {
        Realm.init(applicationContext)
        val config = RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build()
        Realm.setDefaultConfiguration(config)
    }
}
