// Stand-in for the Algorithmia API (data store + algo://deeplearning/ValteZo filters) used by ValteZoRepository.
package filterservice

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

object FilterServiceServer {
    val FILTERS = ("alien_goggles aqua blue_brush blue_granite bright_sand cinnamon_rolls clean_view colorful_blocks " +
        "colorful_dream crafty_painting creativity crunch_paper dark_rain dark_soul deep_connections dry_skin far_away " +
        "gan_vogh gred_mash green_zuma hot_spicy neo_instinct oily_mcoilface plentiful post_modern purp_paper purple_pond " +
        "purple_storm rainbow_festival really_hot sand_paper smooth_ride space_pizza spagetti_accident sunday " +
        "yellow_collage yellow_paper").split(" ")
    /** Stored files by path without "data://". */
    val files = ConcurrentHashMap<String, ByteArray>()
    private var server: HttpServer? = null
    private val gson = Gson()
    private const val PERMS = "012021102120201210"
    private val TONE = intArrayOf(110, 75, 40)
    private val TINT = intArrayOf(255, 128, 0)

    /** Port of ALGORITHMIA_API (system property, else env var), e.g. http://127.0.0.1:18091; else [default]. */
    fun portFromSetting(default: Int = 18091): Int {
        val s = System.getProperty("ALGORITHMIA_API") ?: System.getenv("ALGORITHMIA_API") ?: return default
        return runCatching { URI(s.trim()).port }.getOrDefault(-1).takeIf { it > 0 } ?: default
    }

    /** Starts on 127.0.0.1:[port] unless already running. Returns the bound port. */
    @Synchronized
    fun start(port: Int = portFromSetting()): Int {
        server?.let { return it.address.port }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> ex.use { runCatching { handle(it) }.onFailure { _ -> runCatching { reply(ex, 500, err("Server error")) } } } }
        s.start()
        server = s
        return s.address.port
    }

    @Synchronized
    fun stop() { server?.stop(0); server = null }

    /**
     * No request header is read, so calls with any key or none are accepted, whereas the service
     * rejects calls without a valid API key.
     */
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        when {
            path.startsWith("/v1/data/") -> {
                val key = URLDecoder.decode(path.removePrefix("/v1/data/"), "UTF-8").removePrefix("data://")
                when (ex.requestMethod) {
                    "PUT" -> { files[key] = ex.requestBody.readBytes(); reply(ex, 200, """{"result":${gson.toJson("data://$key")}}""".toByteArray()) }
                    "GET" -> files[key]?.let { reply(ex, 200, it) } ?: reply(ex, 404, err("File not found: data://$key"))
                    else -> reply(ex, 405, err("Method not allowed"))
                }
            }
            path.startsWith("/v1/algo/") && ex.requestMethod == "POST" -> {
                val out = try { runAlgo(ex.requestBody.reader().readText()) } catch (e: Exception) {
                    return reply(ex, 200, err(e.message ?: "Algorithm error"))
                }
                // The metadata is fixed: duration is always 0.1, whatever the run took.
                reply(ex, 200, """{"result":{"output":${gson.toJson(out)}},"metadata":{"content_type":"json","duration":0.1}}""".toByteArray())
            }
            else -> reply(ex, 404, err("Not found: $path"))
        }
    }

    private fun runAlgo(json: String): String {
        val req = runCatching { gson.fromJson(json, JsonObject::class.java) }.getOrNull() ?: error("Invalid JSON input")
        fun first(k: String) = runCatching { req.getAsJsonArray(k)[0].asString }.getOrNull() ?: error("Missing $k")
        val name = runCatching { req.get("filterName").asString }.getOrNull() ?: "yellow_collage"
        val idx = FILTERS.indexOf(name)
        if (idx < 0) error("Unknown filter: $name")
        val src = first("images"); val dst = first("savePaths")
        val bytes = files[src.removePrefix("data://")] ?: error("Input file not found: $src")
        val img = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull()
            ?: error("Could not decode image: $src")
        val buf = ByteArrayOutputStream()
        ImageIO.write(filter(img, idx), "jpg", buf)
        files[dst.removePrefix("data://")] = buf.toByteArray()
        return dst
    }

    /** Filter i: channel permutation i%6 x variant i/6. */
    fun filter(img: BufferedImage, i: Int): BufferedImage {
        val out = BufferedImage(img.width, img.height, BufferedImage.TYPE_INT_RGB)
        val p = IntArray(3) { PERMS[i % 6 * 3 + it] - '0' }; val v = i / 6
        for (y in 0 until img.height) for (x in 0 until img.width) {
            val s = img.getRGB(x, y)
            val c0 = intArrayOf(s shr 16 and 255, s shr 8 and 255, s and 255)
            val c = IntArray(3) { c0[p[it]] }
            val l = (c0[0] * 299 + c0[1] * 587 + c0[2] * 114) / 1000
            val o = IntArray(3) { k ->
                when (v) {
                    0 -> (c[k] * 2 + 255) / 3 // pastel
                    1 -> 255 - c[k]
                    2 -> c[k] / 64 * 85 // posterize
                    3 -> l * TONE[p[k]] / 100 // toned gray
                    4 -> (c[k] * 3 + TINT[p[k]] * 2) / 5 // tint
                    5 -> if (c[k] > 127) 255 - c[k] else c[k] // solarize
                    else -> if (l > 127) 255 - c[k] / 3 else c[k] / 3
                }.coerceIn(0, 255)
            }
            out.setRGB(x, y, (o[0] shl 16) or (o[1] shl 8) or o[2])
        }
        return out
    }

    private fun err(msg: String) = """{"error":{"message":${gson.toJson(msg)}}}""".toByteArray()

    private fun reply(ex: HttpExchange, code: Int, b: ByteArray) {
        ex.sendResponseHeaders(code, if (b.isEmpty()) -1 else b.size.toLong())
        if (b.isNotEmpty()) ex.responseBody.write(b)
    }
}
