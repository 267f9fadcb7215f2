// Stand-in for Firebase Messaging, which needs Google's servers: the subscribed topics are kept in
// a set in memory.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.Collections

class FirebaseMessaging private constructor() {
    val topics: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    fun subscribeToTopic(topic: String): Task<Void?> {
        topics.add(topic)
        return Task(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void?> {
        topics.remove(topic)
        return Task(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance(): FirebaseMessaging = instance
    }
}
