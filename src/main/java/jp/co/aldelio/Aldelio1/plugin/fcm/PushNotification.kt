/*
 * Wraps Firebase Cloud Messaging topic subscription and the instance token in a singleton. The
 * subscribe and unsubscribe calls return at once. Their listeners run when the task finishes and
 * log success or failure through showLog.
 */
package jp.co.aldelio.Aldelio1.plugin.fcm

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import timber.log.Timber

object PushNotification {

    /**
     * Read fresh on every access; a null token is turned into an empty string.
     */
    val token: String
        get() {
            return FirebaseInstanceId.getInstance().token.orEmpty()
        }

    fun setTopic(tagName: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(tagName)
            .addOnCompleteListener { task ->
                var mes = "success subscribe '$tagName'"
                if (!task.isSuccessful) {
                    mes = "failed subscribe '$tagName'"
                }
                showLog(mes)
            }
    }

    /**
     * Works like the overload above, but calls completionHandler after logging, whether the
     * subscription succeeded or failed.
     */
    fun setTopic(tagName: String, completionHandler: () -> Unit) {
        FirebaseMessaging.getInstance().subscribeToTopic(tagName)
            .addOnCompleteListener { task ->
                var mes = "success subscribe '$tagName'"
                if (!task.isSuccessful) {
                    mes = "failed subscribe '$tagName'"
                }
                showLog(mes)
                completionHandler()
            }
    }

    fun delTopic(tagName: String) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(tagName)
            .addOnCompleteListener { task ->
                var mes = "success unsubscribe '$tagName'"
                if (!task.isSuccessful) {
                    mes = "failed unsubscribe '$tagName'"
                }
                showLog(mes)
            }
    }

    fun showLog(mes: String) {
        Timber.tag("PushNotification()").d(mes)
    }

}
