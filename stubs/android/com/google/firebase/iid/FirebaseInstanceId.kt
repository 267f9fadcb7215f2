// Stand-in for Firebase instance id, which needs Google's servers: the token is made on the device
// (a random UUID kept for the process).
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseInstanceId private constructor() {
    /**
     * Never null here; the real token is null until one is issued.
     */
    val token: String? = UUID.randomUUID().toString()

    val instanceId: Task<InstanceIdResult>
        get() = Task(InstanceIdResult(token))

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance(): FirebaseInstanceId = instance
    }
}
