// Part of the stand-in backend (StubServer.kt): the endpoints the app's jobs call, each doing its
// work on the in-memory state.
package jp.co.aldelio.stub

import jp.co.aldelio.stub.StubServer.Refused
import jp.co.aldelio.stub.StubServer.members
import jp.co.aldelio.stub.StubServer.route
import org.json.JSONObject
import java.util.UUID

object Routes {
    private const val ACCESS_SECONDS = 3600L
    private const val REFRESH_SECONDS = 30 * 24 * 3600L

    fun install() {
        route("/v2/customer/user/member_register") { call ->
            if (call["first_auth"] != StubServer.sha256("12345")) throw Refused(403, "bad first_auth")
            val userId = ((members.keys.maxOfOrNull { it.toLong() } ?: 100000L) + 1).toString()
            members[userId] = JSONObject().put("user_id", userId).put("lang", call["lang"] ?: "1")
                .put("platform", call["platform"] ?: "").put("adid", call["adid"] ?: "")
            JSONObject().put("user_id", userId)
        }
        route("/v2/customer/paykerapi/refresh_token") { call ->
            val member = call.member()
            if (call["refresh_token"] != member.optString("refresh_token", null) ||
                member.optLong("refresh_token_expires_on") <= StubServer.now()) {
                throw Refused(401, "refresh token refused")
            }
            issueTokens(member)
        }
        route("/v2/customer/maintenance") {
            JSONObject().put("maintenance", StubServer.config.getBoolean("maintenance"))
        }
        route("/v2/customer/paykeshare") { call ->
            call.member()
            JSONObject().put("status", JSONObject().put("enable_paykeshare", StubServer.config.getBoolean("enable_paykeshare")))
        }
        route("/v1/user/adid") { call -> ok(call.member().put("adid", call.need("adid"))) }
        route("/v1/user/notify_version") { call ->
            ok(call.member().put("fcm_token", call.need("fcm_token")).put("app_version", call["app_version"]))
        }
        route("/v2/customer/user/camera_status") { call -> ok(call.member().put("camera_status", call.need("status").toInt())) }
        route("/v2/customer/user/question") { call ->
            val member = call.member()
            for (key in listOf("gender", "age", "country")) member.put(key, call.need(key).toInt())
            ok(member.put("isocode", call["isocode"]))
        }
        route("/v2/customer/user/is_registered_by_facebook") { call ->
            call.member()
            val token = call.need("facebook_token")
            JSONObject().put("result", members.values.any { it.optString("facebook_token") == token })
        }
        route("/v2/customer/user/facebook_register") { call ->
            val member = call.member().put("facebook_id", call.need("facebook_id"))
                .put("facebook_token", call.need("facebook_token")).put("email", call["email"])
                .put("username", listOfNotNull(call["first_name"], call["last_name"]).joinToString(" "))
            issueTokens(member)
        }
        route("/v2/customer/user/facebook_login") { call ->
            call.member()
            val facebookId = call.need("facebook_id")
            val member = members.values.firstOrNull { it.optString("facebook_id") == facebookId }
                ?: throw Refused(404, "no member with this facebook account")
            member.put("facebook_token", call.need("facebook_token"))
            val reply = issueTokens(member)
            for (key in listOf("user_id", "age", "gender", "country", "username", "email")) reply.put(key, member.opt(key))
            reply
        }
    }

    private fun ok(member: JSONObject) = JSONObject().put("status", "ok").put("user_id", member.getString("user_id"))

    /** New access and refresh tokens for the member, in the form the app saves them. */
    fun issueTokens(member: JSONObject): JSONObject {
        val now = StubServer.now()
        member.put("access_token", UUID.randomUUID().toString())
            .put("refresh_token", UUID.randomUUID().toString())
            .put("access_token_expires_on", now + ACCESS_SECONDS)
            .put("refresh_token_expires_on", now + REFRESH_SECONDS)
        return JSONObject().put("status", "ok")
            .put("access_token", member.getString("access_token"))
            .put("refresh_token", member.getString("refresh_token"))
            .put("access_token_expires_on", member.getLong("access_token_expires_on"))
            .put("refresh_token_expires_on", member.getLong("refresh_token_expires_on"))
    }
}
