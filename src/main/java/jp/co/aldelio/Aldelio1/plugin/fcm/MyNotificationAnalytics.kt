/*
 * Sends a receipt record for a received push notification to a queue endpoint over HTTP. register
 * reads the endpoint base from a string resource found by name at runtime. It requires token and
 * pushHistoryId entries in the data map, builds a JSON body wrapped in a QueueMessage XML element,
 * and POSTs it synchronously on the caller's thread, logging the outcome. Each call opens and
 * closes its own connection and keeps no state.
 */
package jp.co.aldelio.Aldelio1.plugin.fcm

import android.content.Context
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import timber.log.Timber
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL

class MyNotificationAnalytics {

    // POST HTTPリクエスト
    // URL形式 : [ALDELIO_QUEUE_URI]/messages?[token]
    // Method : POST
    // Content-Type : text/xml
    // ParameterBody : [fcm_token(String型), notification_history_id(String型), application_state(0：非起動状態)]
    fun register(context: Context, data: Map<String, Any?>) {
        Timber.tag(TAG).d("Push_Notification_Receive_Event register. Start")
        //受け取りローカルから確認
        val resId = context.resources.getIdentifier(
            "ALDELIO_QUEUE_URI", "string", context.packageName
        )
        // Aldelio_Queue_uri又はtokenを取り出せなかった場合、return
        if ((resId == 0) or !data.containsKey("token")) {
            Timber.tag(TAG).d("Push_Notification_Receive_Event register. Skip")
            return
        }

        // The resource lookup and the token key are checked above; a missing pushHistoryId also
        // ends the call before any network work, so nothing is sent unless all three are present.
        if (!data.containsKey("pushHistoryId")
        ){
            Timber.tag(TAG).d("Push_Notification_Receive_Event register. Skip")
            return
        }

        val aldelio_queue_uri = context.getString(resId)
        val token = data["token"]
        val pushHistoryId = data["pushHistoryId"]


        /* ParameterBody設定 */
        val b64Body = hashMapOf<String, String>()
        // The body's fcm_token is the device's current instance token, read separately from the
        // map's token value, which only goes into the URL query.
        b64Body["fcm_token"] = FirebaseInstanceId.getInstance().token.orEmpty()
        b64Body["notification_history_id"] = "$pushHistoryId"
        // applicationStateは未起動状態で送信
        b64Body["application_state"] = "0"

        // POSTリクエストのbodyに変換して送信
        val requestBody = """<QueueMessage><MessageText>""" + Gson().toJson(b64Body) + """</MessageText></QueueMessage>"""

        var conn: HttpURLConnection? = null
        try {
            /* POST初期化及び設定 */
            val url = URL("$aldelio_queue_uri/messages?$token")
            conn = url.openConnection() as HttpURLConnection
            // Timeouts are in milliseconds, so 10 s to read and 20 s to connect; with redirects
            // disabled, a 3xx response falls into the other-status branch below.
            conn.readTimeout = 10000
            conn.connectTimeout = 20000
            conn.requestMethod = "POST"
            conn.instanceFollowRedirects = false
            conn.setRequestProperty("Accept-Language", "jp")
            conn.addRequestProperty("Content-Type", "text/xml")
            conn.doOutput = true
            conn.doInput = true
            conn.connect()

            /* POST実行 */
            conn.outputStream.use { os ->
                PrintStream(os).use { out -> out.print(requestBody) }
            }

            /* POST送信のResponse Code */
            val statusCode = conn.responseCode

            // 201 is handled the same as 200, 401 gets its own info log, and every other code is
            // logged at debug level with its number.
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {
                Timber.tag(TAG).i("Push_Notification_Receive_Event register. result.status = HTTP_OK")
            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Timber.tag(TAG).i("Push_Notification_Receive_Event register. result.status = HTTP_UNAUTHORIZED")
            } else {
                Timber.tag(TAG).d("Push_Notification_Receive_Event register. result.status = HTTP_OTHER($statusCode)")
            }

        } catch (e: Exception) {
            // Any failure, such as a connection error or timeout, is only logged; register returns
            // normally and the finally block still disconnects.
            Timber.w(e)
            Timber.tag(TAG).d("Push_Notification_Receive_Event register. Exception")
        }finally {
            Timber.tag(TAG).d("Push_Notification_Receive_Event register. END")
            if (conn != null) {
                conn.disconnect()
            }
        }

    }

    companion object {
        private const val TAG = "Aldelio"
    }
}
