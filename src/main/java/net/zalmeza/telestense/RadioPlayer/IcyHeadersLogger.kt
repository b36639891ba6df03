/*
 * Writes each set of ICY stream headers reported by the HTTP data source to the debug log as one
 * formatted line.
 */
package net.zalmeza.telestense.RadioPlayer

import android.util.Log

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource

internal object IcyHeadersLogger : IcyHttpDataSource.IcyHeadersListener {

    override fun onIcyHeaders(headers: IcyHttpDataSource.IcyHeaders) {
        val message = String.format("onIcyHeaders: %s", headers.toString())
        Log.d("XXX", message)
    }
}
