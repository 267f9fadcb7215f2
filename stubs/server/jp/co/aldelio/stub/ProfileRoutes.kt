// Part of the stand-in backend (StubServer.kt): the endpoints of the profile screens.
package jp.co.aldelio.stub

import jp.co.aldelio.stub.StubServer.Refused
import jp.co.aldelio.stub.StubServer.route
import org.json.JSONArray
import org.json.JSONObject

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
            val member = profileOf(call.member())
            if (call["access_token"] != member.optString("access_token", null)) throw Refused(401, "bad access token")
            JSONObject().put("image_profile", member.opt("image_profile") ?: JSONObject.NULL)
                .put("aldelio_point", member.optInt("aldelio_point"))
                .put("unread", unreadOf(member))
                .put("username", member.optString("username"))
                .put("email", member.optString("email"))
                .put("review_count", member.optInt("review_count"))
                .put("price", member.optString("sales_proceeds", "0"))
                .put("unit", member.optString("unit", "TWD"))
        }
    }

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
