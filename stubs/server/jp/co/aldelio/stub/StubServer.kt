// Stand-in for the app's backend (the API, the column site's admin-ajax and the store site), which
// can't be had here: a small working server on 127.0.0.1 (the JDK's HTTP server), state in memory,
// seeded from the seed*.json files beside this file. Tests and the start command run it in-process; it sets
// the system property aldelio.server.port, which BuildConfig reads to point the app at it.
package jp.co.aldelio.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.Executors

object StubServer {
    /** A request as the handlers see it: query and body parameters together, and the body as it came. */
    class Call(val path: String, val params: Map<String, String>, val body: String = "") {
        operator fun get(key: String): String? = params[key]
        fun need(key: String): String = params[key] ?: throw Refused(400, "missing $key")

        /** The member the request speaks for: user_id with the auth the app derives from it. */
        fun member(): JSONObject {
            val member = members[need("user_id")] ?: throw Refused(404, "no such member")
            if (params["auth"] != authOf(member.getString("user_id"))) throw Refused(401, "bad auth")
            return member
        }

        /** The member, signed in: the access token it was given must come with the request. */
        fun signedIn(): JSONObject {
            val member = member()
            if (params["access_token"] != member.optString("access_token", null)) throw Refused(401, "bad access token")
            return member
        }
    }

    class Refused(val status: Int, message: String) : Exception(message)

    private val routes = HashMap<String, (Call) -> JSONObject>()
    val members = LinkedHashMap<String, JSONObject>()
    lateinit var seed: JSONObject
    /** Server settings the app reads: the maintenance flag and enable_paykeshare. */
    lateinit var config: JSONObject
    private var server: HttpServer? = null
    var now: () -> Long = { System.currentTimeMillis() / 1000 }

    fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    fun authOf(userId: String) = sha256(userId + "12345")

    fun route(path: String, handler: (Call) -> JSONObject) {
        routes[path] = handler
    }

    /** Starts the server once for this class loader and returns its port. */
    @Synchronized
    fun start(): Int {
        server?.let { return it.address.port }
        reset()
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.executor = Executors.newFixedThreadPool(4) { Thread(it, "stub-server").apply { isDaemon = true } }
        http.createContext("/") { serve(it) }
        http.start()
        server = http
        System.setProperty("aldelio.server.port", http.address.port.toString())
        return http.address.port
    }

    /** Every part's endpoints, in place of any a test put in their stead. */
    @Synchronized
    fun installRoutes() {
        routes.clear()
        Routes.install()
        HomeRoutes.install()
        ProfileRoutes.install()
        LinkRoutes.install()
        ProductRoutes.install()
        SearchRoutes.install()
        MapRoutes.install()
        ListRoutes.install()
        ShareRoutes.install()
        PushRoutes.install()
    }

    /** Back to the seeded state, with every part's endpoints. */
    @Synchronized
    fun reset() {
        // seed.json, and a seed-<part>.json beside it for each part of the app, merged by top key
        seed = JSONObject()
        val folder = File(System.getProperty("aldelio.stub.seed", "stubs/server"))
        for (file in folder.listFiles { f -> f.name.matches(Regex("seed.*\\.json")) }!!.sorted()) {
            val part = JSONObject(file.readText())
            part.keys().forEach { seed.put(it, part.get(it)) }
        }
        config = seed.getJSONObject("config")
        members.clear()
        val seeded = seed.getJSONArray("members")
        for (i in 0 until seeded.length()) {
            val member = seeded.getJSONObject(i)
            members[member.getString("user_id")] = member
        }
        installRoutes()
    }

    private fun serve(exchange: HttpExchange) {
        val (status, body) = try {
            val params = LinkedHashMap<String, String>()
            parseForm(exchange.requestURI.rawQuery, params)
            val bytes = exchange.requestBody.readBytes()
            val text = bytes.toString(Charsets.UTF_8)
            val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            if (type.startsWith("multipart/form-data")) {
                parseParts(bytes, type.substringAfter("boundary="), params)
            } else if (text.trimStart().startsWith("{")) {
                val json = JSONObject(text)
                json.keys().forEach { params[it] = json.get(it).toString() }
            } else {
                parseForm(text, params)
            }
            val path = exchange.requestURI.path.replace(Regex("/+"), "/")
            val handler = routes[path] ?: throw Refused(404, "no route $path").also { System.err.println("stub server: no route $path") }
            200 to synchronized(this) { handler(Call(path, params, text)) }.toString()
        } catch (e: Refused) {
            e.status to JSONObject().put("status", "error").put("message", e.message).toString()
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        text?.split("&")?.filter { it.contains("=") }?.forEach {
            val (k, v) = it.split("=", limit = 2)
            into[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8")
        }
    }

    /** A multipart body's fields; a file part gives its file name, and its size under "name:bytes". */
    private fun parseParts(body: ByteArray, boundary: String, into: MutableMap<String, String>) {
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary").drop(1).dropLast(1)) {
            val (head, content) = part.removePrefix("\r\n").removeSuffix("\r\n").split("\r\n\r\n", limit = 2)
            val name = Regex(" name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            into[name] = file ?: String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            if (file != null) into["$name:bytes"] = content.length.toString()
        }
    }

    fun list(items: Iterable<Any?>) = JSONArray().also { array -> items.forEach { array.put(it) } }

    /** The rows of one of the seed's lists, as the handlers change them. */
    fun rows(key: String): List<JSONObject> = seed.getJSONArray(key).let { rows -> (0 until rows.length()).map { rows.getJSONObject(it) } }

    fun strings(array: JSONArray): List<String> = (0 until array.length()).map { array.get(it).toString() }

    /** The members who like a row (an item, a column, a review). */
    fun likers(row: JSONObject): List<String> = strings(row.getJSONArray("liked_by"))

    fun item(itemId: String): JSONObject =
        rows("items").firstOrNull { it.getString("item_id") == itemId } ?: throw Refused(404, "no such item")

    /** The item's category row, or null when it has none. */
    fun categoryOf(item: JSONObject): JSONObject? =
        rows("item_categories").firstOrNull { it.getString("id") == item.getString("category") }

    /** The column site's language for the app's lang value (the app's Const.columnLang). */
    val columnLang = mapOf("1" to "en", "2" to "ja", "3" to "zh-hans", "4" to "zh-hant", "5" to "ko", "6" to "th", "7" to "vi")
}
