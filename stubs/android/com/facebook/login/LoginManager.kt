// Stand-in for Facebook's LoginManager, which needs the Facebook app or servers. A login does not
// succeed by itself: it waits until a test (or whoever plays the user) hands in its outcome with
// deliverSuccess, deliverCancel or deliverError, which reach the registered callback.
package com.facebook.login

import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null

    /** The permissions of the login that waits for its outcome, null when none waits. */
    var pendingPermissions: Collection<String>? = null
        private set

    fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>) {
        pendingPermissions = permissions
    }

    /**
     * Ignores callbackManager and replaces any earlier callback; the real one registers with the
     * manager given, whose onActivityResult delivers the outcome.
     */
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    fun deliverSuccess(result: LoginResult) {
        pendingPermissions = null
        callback?.onSuccess(result)
    }

    fun deliverCancel() {
        pendingPermissions = null
        callback?.onCancel()
    }

    fun deliverError(error: FacebookException) {
        pendingPermissions = null
        callback?.onError(error)
    }

    companion object {
        private val instance = LoginManager()

        fun getInstance(): LoginManager = instance
    }
}
