// Stand-in for Play services' OnCompleteListener (see Task).
package com.google.android.gms.tasks

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
