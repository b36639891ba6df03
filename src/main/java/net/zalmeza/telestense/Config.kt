/*
 * Compile-time constants for the station API: where to reach it, which station to request, and how
 * the main screen image is shown.
 */
package net.zalmeza.telestense

class Config {
    companion object {
        // base url
        const val baseURL = "https://ios.radiohost.example/station_v3/"
        const val apiStartup = "startup.php"
        const val isMainScreenImageHidden = false
        const val mainScreenBgAlpha = 0.5
        const val stationID = "1"
    }
}
