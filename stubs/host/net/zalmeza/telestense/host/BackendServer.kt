/*
 * Stand-in for the station's backend (Config.baseURL, a remote host): a small HTTP server on this
 * machine's loopback address serving the data files of stubs/backend, with its own address put in
 * place of {base}. song_onair.php answers the song of songs.php that is on air now (a new one every
 * 10 s), and the streams carry the icy-* headers of a radio stream. It keeps the paths asked for.
 */
package net.zalmeza.telestense.host

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class BackendServer(private val root: File = File("stubs/backend")) : Closeable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    /** While set, every request is answered 503, as by a backend that is down. */
    @Volatile
    var unavailable = false

    /** The paths of the requests so far, in the order they came. */
    val requests = CopyOnWriteArrayList<String>()

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        requests.add(path)
        val file = File(root, if (path == "song_onair.php") "songs.php" else path)
        if (unavailable || !file.isFile) {
            exchange.sendResponseHeaders(if (unavailable) 503 else 404, -1)
            return
        }
        val type = TYPES[file.extension] ?: "application/octet-stream"
        var body = file.readBytes()
        if (type.startsWith("audio")) {
            exchange.responseHeaders.add("icy-name", "Telestense Radio")
            exchange.responseHeaders.add("icy-genre", "Various")
            exchange.responseHeaders.add("icy-br", if (file.name.contains("hd")) "128" else "64")
        } else if (!type.startsWith("image")) {
            var text = String(body).replace("{base}", baseUrl)
            if (path == "song_onair.php") {
                val songs = Gson().fromJson(text, JsonArray::class.java)
                text = songs[((System.currentTimeMillis() / 10000) % songs.size()).toInt()].toString()
            }
            body = text.toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    override fun close() = server.stop(0)

    companion object {
        private val TYPES = mapOf(
            "php" to "application/json", "html" to "text/html", "m3u8" to "application/vnd.apple.mpegurl",
            "mp3" to "audio/mpeg", "png" to "image/png"
        )
    }
}
