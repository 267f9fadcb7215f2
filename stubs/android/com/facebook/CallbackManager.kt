// Stand-in for Facebook's CallbackManager (see LoginManager). Logins are handed in to LoginManager
// directly, so no activity result belongs to it.
package com.facebook

import android.content.Intent

class CallbackManager private constructor() {
    /**
     * Always false; the real manager returns true for a request it handles.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    object Factory {
        fun create(): CallbackManager = CallbackManager()
    }
}
