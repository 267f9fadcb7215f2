// Part of the stand-in backend (StubServer.kt): the outside services a received push is reported to,
// the analytics host's collect endpoint (MyGoogleAnalytics, BuildConfig.ANALYTICS_URL) and the queue
// of received notifications (MyNotificationAnalytics, at the address its ALDELIO_QUEUE_URI gives).
package jp.co.aldelio.stub

import jp.co.aldelio.stub.StubServer.Refused
import jp.co.aldelio.stub.StubServer.route
import org.json.JSONArray
import org.json.JSONObject

object PushRoutes {
    fun install() {
        route("/analytics/collect") { call ->
            kept("analytics_hits").put(JSONObject(call.params))
            JSONObject()
        }
        // A queue message: <QueueMessage><MessageText>json</MessageText></QueueMessage>, the queue's key in the query
        route("/queue/messages") { call ->
            val text = Regex("<MessageText>(.*)</MessageText>").find(call.body)?.groupValues?.get(1) ?: throw Refused(400, "no message")
            kept("queue_messages").put(JSONObject(text).put("key", JSONObject(call.params)))
            JSONObject()
        }
    }

    /** What the services were sent since the last reset, oldest first. */
    fun kept(key: String): JSONArray = StubServer.seed.optJSONArray(key) ?: JSONArray().also { StubServer.seed.put(key, it) }
}
