/*
 * Callbacks the ship flow calls to open its screens, the camera and an image edit popup.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

interface PSShipContract {
    fun showCameraActivity(isScan: Boolean)
    fun showShipInfoFragment()
    fun showShipOriginalFragment(data: PSShipOriginalFragment.OriginalData? = null)
    fun showShipConfirmationFragment(info: ShipInfo?)
    fun showShipCompleteFragment(info: ShipInfo?)
    fun showEditPopup(item: ImageItem?)
}
