// Stand-in for Firebase's FirebaseMessagingService, which needs Google's servers: a plain Service
// the manifest can register. A push is handed in by calling onMessageReceived with a RemoteMessage.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage?) {
    }

    open fun onNewToken(token: String?) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
