/*
 * Builds a fragment transaction from the caller's block and commits it, either queued for later or
 * at once.
 */
package jp.co.aldelio.Aldelio1.common.extension

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

fun FragmentManager.transact(action: FragmentTransaction.() -> Unit) {
    beginTransaction().apply { action() }.commit()
}

/**
 * Runs the transaction synchronously and does not throw if the host has already saved its state,
 * so the state change may be lost.
 */
fun FragmentManager.transactAllowLoss(action: FragmentTransaction.() -> Unit) {
    return beginTransaction().apply {
        action()
    }.commitNowAllowingStateLoss(
    )
    // AllowStaetLoss transition
}
