// Stand-in for Play services' OnSuccessListener (see Task).
package com.google.android.gms.tasks

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}
