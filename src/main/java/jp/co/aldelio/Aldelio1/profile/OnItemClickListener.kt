/*
 * Callback for a tapped position, with an optional extra integer.
 */
package jp.co.aldelio.Aldelio1.profile

interface OnItemClickListener {
    fun onItemClick(position: Int)
    fun onItemClick(position: Int, value: Int)
}
