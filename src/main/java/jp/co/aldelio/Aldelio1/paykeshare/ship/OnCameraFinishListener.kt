/*
 * Both arguments are nullable, so implementers must handle an empty result.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import android.graphics.Bitmap

/**
 * Receives what PSPhotoActivity returns to PSShipActivity: a photo, or the code of a scanned
 * barcode.
 */
interface OnCameraFinishListener {
    fun onCameraFinish(imageBitmap: Bitmap?)
    fun onScanFinish(productId: String?)
}
