// Stand-in for Play services' Task, which the Firebase and location stand-ins hand back: a task
// that has already finished with its result. Listeners are called on the main thread, as the real
// ones are.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<TResult>(private val result: TResult) {
    /**
     * Always true: this task never fails, unlike a real one.
     */
    val isSuccessful: Boolean = true

    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { listener.onSuccess(result) }
        return this
    }

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}
