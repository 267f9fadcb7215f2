/*
 * Lets one call set every row's checked state at once, as both map list adapters implement it.
 */
package jp.co.aldelio.Aldelio1.oldmap

interface OnCheckImageClickListener {

    fun onCheckImageClick(isChecked: Boolean)

}
