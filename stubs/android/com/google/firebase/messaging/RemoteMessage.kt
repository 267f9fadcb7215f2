// Stand-in for Firebase's RemoteMessage (see FirebaseMessagingService): the sender, the data
// payload and the notification part of one push.
package com.google.firebase.messaging

class RemoteMessage(
    val from: String?,
    val data: Map<String, String>,
    val notification: Notification? = null
) {
    class Notification(val body: String?)
}
