/*
 * Turns each incoming FCM data payload into a system notification that opens MainActivity.
 * onMessageReceived copies the payload's non-null entries into a mutable map with wasTapped set to
 * false. It passes that map to MyNotificationAnalytics, MyGoogleAnalytics and then
 * sendNotification, which sets wasTapped to true, puts every entry on the launch intent as a
 * string extra and posts the notification. On API 26 and above, a channel keyed by the package
 * name and labelled with the app name is created before posting. Notification payloads and new
 * tokens are only logged.
 */
package jp.co.aldelio.Aldelio1.plugin.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import jp.co.aldelio.Aldelio1.main.MainActivity
import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Looks up this app's own ApplicationInfo to get its label. If the package lookup throws
     * NameNotFoundException, the error is logged and "Unknown" is returned.
     */
    fun getAppLable(pContext: Context): CharSequence? {
        val lPackageManager = pContext.packageManager
        var lApplicationInfo: ApplicationInfo? = null
        try {
            lApplicationInfo = lPackageManager.getApplicationInfo(pContext.applicationInfo.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.w(e)
        }
        return if (lApplicationInfo != null){
            return lPackageManager.getApplicationLabel(lApplicationInfo)
        } else "Unknown"
    }

    /**
     * Using the package name as the id gives the app a single channel. Creating a channel whose id
     * already exists performs no new setup, so the repeated create calls before each post do not
     * add channels.
     */
    private fun getChannelId(): String {
        return packageName
    }

    private fun createNotificationChannel() {
        // NotificationChannels are required for Notifications on O (API 26) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel with all the parameters.
            val app_name = getAppLable(this)
            val notificationChannel = NotificationChannel(
                getChannelId(),
                app_name,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationChannel.description = ""
            // With VISIBILITY_PRIVATE, the message content is hidden on a secure lock screen.
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val notificationManager = getSystemService(
                NotificationManager::class.java
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(
        title: String,
        messageBody: String,
        data: MutableMap<String, Any>
    ) {
        createNotificationChannel()
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // This map is the same object the analytics calls already received, so they saw wasTapped
        // false. Only the intent built here carries true.
        data["wasTapped"] = true
        for (key: String in data.keys){
            // Each value goes in as a string, so the activity receives wasTapped as the text
            // "true".
            val value = data[key].toString()
            intent.putExtra(key, value)
        }
        var notificationID: Int = 0
        // When pushHistoryId is absent, the id stays 0. Two such messages then share id 0, so the
        // second notification replaces the first, and FLAG_UPDATE_CURRENT overwrites the pending
        // intent's extras.
        if (data.containsKey("pushHistoryId")){
            notificationID = data["pushHistoryId"].toString().toInt()
        }
        // The notification's id is the request code, so each notification shown opens with its own
        // extras; FLAG_ONE_SHOT means the intent can be sent once.
        val pendingIntent = PendingIntent.getActivity(
            this, notificationID, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // getIdentifier returns 0 when no mipmap named fcm_push_icon exists, and the app's own
        // icon is used instead.
        var icon_id = resources.getIdentifier("fcm_push_icon", "mipmap", packageName)
        if(icon_id == 0) {
            icon_id = applicationInfo.icon
        }
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this)
            .setSmallIcon(icon_id)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(getChannelId())
        }
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationID, notificationBuilder.build())
    }

    /**
     * A null message only creates the channel and logs the call.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Timber.tag(TAG).d("onMessageReceived()")
        if (remoteMessage != null) {
            Timber.tag(TAG).d("From: ${remoteMessage.from}")
        }
        createNotificationChannel()

        // Check if message contains a notification payload.
        if (remoteMessage != null) {
            remoteMessage.notification?.let {
                Timber.tag(TAG).d("Message Notification Body: ${it.body}")
            }
        }
        if (remoteMessage != null) {
            // A payload without title or body keys still posts a notification, but the string
            // templates turn the missing values into the text "null".
            remoteMessage.data?.let { payloadData ->
                val data: MutableMap<String, Any> = java.util.HashMap<String, Any>()
                data["wasTapped"] = false
                for (key: String in payloadData.keys){
                    val value = remoteMessage.data[key]
                    Timber.tag(TAG).d("\tKey: $key Value: $value")
                    if (value != null){
                        data[key] = value
                    }
                }
                Timber.tag(TAG).d("${data["title"]} : ${data["body"]}")
                // Exceptions here are caught inside registerAldelioNotificationReceiveEvent, so a
                // failed registration still lets the analytics hit and the notification go ahead.
                registerAldelioNotificationReceiveEvent(data)
                // FirebaseMessagingService calls onMessageReceived off the main thread, which is
                // where the blocking HTTP request in ga runs.
                MyGoogleAnalytics().ga(data)
                sendNotification("${data["title"]}", "${data["body"]}", data)
            }
        }
    }

    /**
     * The refreshed token is only logged here, not stored or sent anywhere.
     */
    override fun onNewToken(refreshToken: String?) {
        Timber.tag(TAG).d("onNewToken()")
        super.onNewToken(refreshToken)

        refreshToken?.let { token->
            Timber.tag(TAG).d("Refreshed token (onNewToken): $token")
        }
    }

    private fun registerAldelioNotificationReceiveEvent(payload: Map<String, Any>) {
        Timber.tag(TAG).d("==> registerAldelioNotificationReceiveEvent")
        try {
            // 受信通知ステータスの登録を実施する
            MyNotificationAnalytics().register(this, payload)
        } catch (e: Exception) {
            Timber.w(e)
            Timber.tag(TAG).d("\tERROR registerAldelioNotificationReceiveEvent: ${e.message}")
        }
    }

    companion object {
        private const val TAG: String = "MyFirebaseMessaging"
    }
}
