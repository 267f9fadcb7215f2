/*
 * Callback the adapter fires after each field edit or country tap.
 */
package jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation

interface OnInfoChangeListener {

    fun onInfoChange()
}
