/*
 * Reports a received push as one analytics event hit. It builds a fixed set of query parameters
 * from the payload's tid and body, appends them to ANALYTICS_URL/collect and sends a blocking GET.
 * The response status only chooses a log line. Every exception is caught and logged, and the
 * connection is disconnected in the finally block, so callers never see a failure.
 */
package jp.co.aldelio.Aldelio1.plugin.fcm

import android.net.Uri
import jp.co.aldelio.Aldelio1.BuildConfig
import timber.log.Timber
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

/**
 * [jp.co.aldelio.Aldelio1.plugin.fcm.MyGoogleAnalytics]
 *
 * Google Analytics
 */
class MyGoogleAnalytics() {

    companion object {
        private const val TAG = "FCMPlugin"
    }

    fun ga(data: Map<String, Any>) {
        var connection: HttpURLConnection? = null
        val params = HashMap<String, String>()
        val r = Random()

        // パラメータ初期化
        params["v"] = "1"
        // A missing tid or body becomes an empty string, so the parameter is still sent.
        val tid = data["tid"]?.toString() ?: ""
        val body = data["body"]?.toString() ?: ""
        params["tid"] = tid
        params["cid"] = "555"
        params["t"] = "event"
        params["ec"] = "Push_Notification_Received" // イベントカテゴリ
        params["ea"] = body
        params["el"] = "android" // 通知を受信したデバイスの種別
        params["ev"] = "100" // イベントの値
        // A random value from 0 to 99999 makes successive request URLs differ.
        params["z"] = r.nextInt(100000).toString()

        try {
            // URLエンコード
            val uriBuilder = Uri.Builder()
            // A Uri.Builder holding only query parameters prints as "?v=1&t=event&…", with each
            // value encoded. Its parameter order follows HashMap iteration, not the insertion
            // order above.
            for (key: String in params.keys) {
                uriBuilder.appendQueryParameter(key, params[key])
            }
            val url = URL("${BuildConfig.ANALYTICS_URL}/collect${uriBuilder}")
            Timber.tag(TAG).i("${BuildConfig.ANALYTICS_URL}/collect${uriBuilder}")

            // コネクションオブジェクト
            connection = url.openConnection() as HttpURLConnection
            // The timeouts are in milliseconds, so one call can wait 20 s to connect and then 10 s
            // for data.
            connection.readTimeout = 10000
            connection.connectTimeout = 20000
            connection.requestMethod = "GET"
            // Redirects are not followed, so a 3xx response falls through to the HTTP_OTHER
            // branch.
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("Accept-Language", "jp")
            connection.connect()
            val resp = connection.responseCode
            when (resp) {
                HttpURLConnection.HTTP_OK -> {
                    Timber.tag(TAG).i("HTTP_OK")
                    var inputStream: InputStream? = null
                    try {
                        // On 200, the response stream is opened and closed without being read.
                        inputStream = connection.inputStream
                        inputStream.close()
                    } catch (e: IOException) {
                        Timber.w(e)
                    } finally {
                        inputStream?.close()
                    }
                }
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    Timber.tag(TAG).i("HTTP_UNAUTHORIZED")
                }
                else -> {
                    Timber.tag(TAG).i("HTTP_OTHER")
                }
            }
        } catch (e: Exception) {
            Timber.w(e)
            Timber.tag(TAG).d("Exception")
        } finally {
            connection?.disconnect()
        }
    }
}
