// Stand-in for Facebook's AppEventsLogger, which needs Facebook's servers: the events logged are
// kept in a list in memory.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import java.util.Collections

class AppEventsLogger private constructor() {
    fun logEvent(eventName: String, parameters: Bundle?) {
        events.add(eventName to parameters)
    }

    companion object {
        val events: MutableList<Pair<String, Bundle?>> = Collections.synchronizedList(mutableListOf())

        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()
    }
}
