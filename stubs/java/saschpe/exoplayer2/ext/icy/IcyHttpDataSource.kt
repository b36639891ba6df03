/*
 * Stand-in for the ICY extension of ExoPlayer (saschpe.exoplayer2.ext.icy), which no registry
 * serves: an HTTP data source over ExoPlayer's own that, once a stream is opened, reports the
 * stream's icy-* response headers (station name, genre, bit rate, ...) to its listener.
 */
package saschpe.exoplayer2.ext.icy

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource

class IcyHttpDataSource(
    private val upstream: HttpDataSource,
    private val listener: IcyHeadersListener
) : DataSource by upstream {

    override fun open(dataSpec: DataSpec): Long {
        val length = upstream.open(dataSpec)
        val icy = upstream.responseHeaders
            .filterKeys { it != null && it.lowercase().startsWith("icy-") }
            .map { (key, values) -> key.lowercase() to values.joinToString(",") }
            .toMap()
        if (icy.isNotEmpty()) {
            listener.onIcyHeaders(IcyHeaders(icy))
        }
        return length
    }

    override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders

    interface IcyHeadersListener {
        fun onIcyHeaders(headers: IcyHeaders)
    }

    /** The stream's icy-* headers, by lower-case name. */
    data class IcyHeaders(val headers: Map<String, String>)

    class Factory(private val userAgent: String, private val listener: IcyHeadersListener) : DataSource.Factory {
        override fun createDataSource(): DataSource =
            IcyHttpDataSource(DefaultHttpDataSource.Factory().setUserAgent(userAgent).createDataSource(), listener)
    }
}
