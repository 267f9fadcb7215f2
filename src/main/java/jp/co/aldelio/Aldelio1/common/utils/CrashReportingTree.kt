/*
 * Sends Timber log calls at info level and above to crash reporting. Throwables at warn or error
 * go to Crashlytics and Sentry, and plain messages go to the Crashlytics log.
 */
package jp.co.aldelio.Aldelio1.common.utils

import android.util.Log
import com.crashlytics.android.Crashlytics
import io.sentry.Sentry
import timber.log.Timber

/** A tree which logs important information for crash reporting.  */
class CrashReportingTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG) {
            return
        }

        // A throwable at info or assert level sends nothing, not even its message.
        if (t != null) {
            if (priority == Log.ERROR || priority == Log.WARN) {
                Crashlytics.logException(t)
                Sentry.capture(t)
            }
        } else {
            val logTag = if (tag == null) message else "$tag: $message"
            Crashlytics.log(logTag)
        }
    }
}
