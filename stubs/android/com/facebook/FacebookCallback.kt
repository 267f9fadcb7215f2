// Stand-in for Facebook's FacebookCallback (see LoginManager).
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT?)

    fun onCancel()

    fun onError(error: FacebookException?)
}
