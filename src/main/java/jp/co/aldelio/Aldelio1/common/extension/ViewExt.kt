/*
 * Visibility shorthands: setInvisible sets GONE, which drops the view's layout space, while
 * setDisable sets INVISIBLE, which keeps it.
 */
package jp.co.aldelio.Aldelio1.common.extension

import android.view.View

fun View.setVisible() {
    this.visibility = View.VISIBLE
}

fun View.setInvisible() {
    this.visibility = View.GONE
}

fun View.setDisable() {
    this.visibility = View.INVISIBLE
}
