// Stand-in for Crashlytics, which is not served: keeps the log lines, exceptions and user id it is
// given in memory instead of sending them to a crash-report server.
package com.crashlytics.android

import java.util.Collections

object Crashlytics {
    val logs: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val exceptions: MutableList<Throwable> = Collections.synchronizedList(mutableListOf())
    var userId: String? = null
        private set

    fun log(msg: String) {
        logs.add(msg)
    }

    fun logException(throwable: Throwable) {
        exceptions.add(throwable)
    }

    fun setUserIdentifier(identifier: String) {
        userId = identifier
    }
}
