// Part of the stand-in backend (StubServer.kt): the endpoints of the profile screens (profile,
// notifications, account, language, history), working on the members and on seed-profile.json.
package jp.co.aldelio.stub

import jp.co.aldelio.stub.StubServer.Refused
import jp.co.aldelio.stub.StubServer.route
import org.json.JSONArray
import org.json.JSONObject
import java.util.Base64

object ProfileRoutes {
    fun install() {
        route("/v2/customer/notification/list") { call ->
            val member = profileOf(call.member())
            JSONObject().put("notifications", StubServer.list(noticesOf(member).map { notice ->
                JSONObject(notice.toString()).put("opened", isOpened(member, notice))
            }))
        }
        route("/v2/customer/notification/open") { call ->
            val member = profileOf(call.member())
            val messageId = call.need("message_id")
            val notice = noticesOf(member).firstOrNull { it.getString("message_id") == messageId }
                ?: throw Refused(404, "no such notification")
            if (!isOpened(member, notice)) {
                if (!member.has("opened_notices")) member.put("opened_notices", JSONArray())
                member.getJSONArray("opened_notices").put(messageId)
            }
            JSONObject().put("status", "ok").put("message_id", messageId).put("unread", unreadOf(member))
        }
        // Before login: the points, picture and unread count of the member
        route("/v2/customer/user/get_point") { call ->
            val member = profileOf(call.member())
            JSONObject().put("image_profile", member.opt("image_profile") ?: JSONObject.NULL)
                .put("aldelio_point", member.optInt("aldelio_point"))
                .put("unread", unreadOf(member))
        }
        // After login: the same, with the account's name, email, reviews, sales proceeds and unit
        route("/v2/customer/payker/status") { call ->
            val member = loggedIn(call)
            JSONObject().put("image_profile", member.opt("image_profile") ?: JSONObject.NULL)
                .put("aldelio_point", member.optInt("aldelio_point"))
                .put("unread", unreadOf(member))
                .put("username", member.optString("username"))
                .put("email", member.optString("email"))
                .put("review_count", member.optInt("review_count"))
                .put("price", member.optString("sales_proceeds", "0"))
                .put("unit", member.optString("unit", "TWD"))
        }
        // The logged-in member's account, as the account screens read it
        route("/v2/customer/user/get_profile") { call ->
            val member = loggedIn(call)
            JSONObject().put("user_id", member.getString("user_id")).put("username", member.optString("username"))
                .put("email", member.optString("email")).put("image_profile", member.opt("image_profile") ?: JSONObject.NULL)
                .put("lang", member.optString("lang"))
        }
        route("/v2/customer/user/update_information") { call ->
            val username = call.need("username").trim().takeIf { it.isNotEmpty() } ?: throw Refused(400, "empty username")
            ok(loggedIn(call).put("username", username))
        }
        route("/v2/customer/user/update_email") { call ->
            val email = call.need("email").trim()
            if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw Refused(400, "bad email")
            ok(loggedIn(call).put("email", email))
        }
        // The picture comes as Base64; the member's image_profile then names where it is kept
        route("/v2/customer/user/set_image_profile") { call ->
            val member = loggedIn(call)
            val bytes = try { Base64.getDecoder().decode(call.need("image")) } catch (e: IllegalArgumentException) { null }
            if (bytes == null || bytes.isEmpty()) throw Refused(400, "bad image")
            val count = member.optInt("image_count") + 1
            member.put("image_count", count).put("image_data", call.need("image"))
                .put("image_profile", "/img/profile/${member.getString("user_id")}-$count.png")
            JSONObject().put("status", "ok").put("image_profile", member.getString("image_profile"))
        }
        route("/v1/user/update") { call ->
            val lang = call.need("lang")
            if (lang !in StubServer.columnLang) throw Refused(400, "unknown lang")
            ok(call.member().put("lang", lang))
        }
        // The items the member looked at, newest first: the seeded history and the views the product
        // screen logs (item/log_latlng); count of them, after user_history_item_id when it is not 0
        route("/v2/customer/shareitem/log/item") { call ->
            val member = call.member()
            val userId = member.getString("user_id")
            val logs = member.optJSONArray("item_logs") ?: JSONArray()
            val views = (0 until logs.length()).map { logs.getJSONObject(it) }
                .mapIndexed { i, log -> JSONObject().put("id", "v${i + 1}").put("item_id", log.getString("item_id")).put("at", log.getLong("at")) }
            val seeded = StubServer.seed.getJSONObject("item_history").optJSONArray(userId) ?: JSONArray()
            var history = ((0 until seeded.length()).map { seeded.getJSONObject(it) } + views.reversed()).sortedByDescending { it.getLong("at") }
            val after = call["user_history_item_id"] ?: "0"
            if (after != "0") history = history.dropWhile { it.getString("id") != after }.drop(1)
            JSONObject().put("items", StubServer.list(history.take(call.need("count").toInt()).map { entry ->
                val item = StubServer.item(entry.getString("item_id"))
                val details = StubServer.seed.getJSONObject("item_details").optJSONObject(item.getString("item_id")) ?: JSONObject()
                JSONObject().put("user_history_item_id", entry.getString("id")).put("item_id", item.getString("item_id"))
                    .put("name", item.getString("name")).put("title", item.getString("title"))
                    .put("thumbnail_url", item.getString("thumbnail_url")).put("star_avg", item.getString("star_avg"))
                    .put("review_count", item.getString("review_count")).put("like_count", StubServer.likers(item).size.toString())
                    .put("made_in_japan", details.optInt("made_in_japan").toString()).put("show_date", entry.getLong("at").toString())
            }))
        }
    }

    private fun ok(member: JSONObject) = JSONObject().put("status", "ok").put("user_id", member.getString("user_id"))

    /** The member with the access token of its login. */
    private fun loggedIn(call: StubServer.Call): JSONObject = profileOf(call.signedIn())

    /** The member with the fields of seed-profile.json's member_profiles it does not have yet. */
    fun profileOf(member: JSONObject): JSONObject {
        val seeded = StubServer.seed.optJSONObject("member_profiles")?.optJSONObject(member.getString("user_id"))
        seeded?.keys()?.forEach { if (!member.has(it)) member.put(it, seeded.get(it)) }
        return member
    }

    /** The notifications sent to everyone or to this member, newest first. */
    private fun noticesOf(member: JSONObject): List<JSONObject> {
        val all = StubServer.seed.getJSONArray("notifications")
        return (0 until all.length()).map { all.getJSONObject(it) }
            .filter { it.getString("target") == "all" || it.getString("target") == member.getString("user_id") }
            .sortedByDescending { it.getLong("updated_at") }
    }

    private fun isOpened(member: JSONObject, notice: JSONObject): Boolean {
        val opened = member.optJSONArray("opened_notices") ?: return false
        return (0 until opened.length()).any { opened.getString(it) == notice.getString("message_id") }
    }

    private fun unreadOf(member: JSONObject) = noticesOf(member).count { !isOpened(member, it) }
}
