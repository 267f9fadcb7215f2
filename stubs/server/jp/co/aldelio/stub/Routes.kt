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
    }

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
