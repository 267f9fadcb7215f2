/*
 * Sends one named event with string parameters to both Firebase Analytics and the Facebook App
 * Events logger, after turning every space in the name into an underscore.
 */
package jp.co.aldelio.Aldelio1.eventlogger

import android.content.Context
import android.os.Bundle
import com.appsflyer.AppsFlyerLib
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

class EventLogger(private val context: Context) {
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    private val appEventsLogger = AppEventsLogger.newLogger(context)
    private val appsFlyer = AppsFlyerLib.getInstance()

    fun log(name: String, params: Map<String, String> = mapOf()) {
        var eventName = name
        // Only spaces change, so "Column List" is sent as "Column_List" while other characters
        // pass through untouched.
        if (name.contains(" ")) {
            eventName = name.replace(" ","_")
        }
        val bundle = Bundle()
        for ((k, v) in params) {
            bundle.putString(k, v)
        }
        firebaseAnalytics.logEvent(eventName, bundle)
        appEventsLogger.logEvent(eventName, bundle)
    }
}
