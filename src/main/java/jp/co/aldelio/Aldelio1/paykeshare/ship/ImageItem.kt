/*
 * Mutable state of one image slot, changed in place as the slot moves between prompt and filled
 * states.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import android.graphics.Bitmap

import java.io.File

/**
 * One slot of the listing's image row. Images come as a url (scanned or original products) or as
 * a bitmap (camera).
 */
class ImageItem(
    var imageRes: File?,
    var imageUrl: String?,
    itemType: ImageItemType,
    buttonText: String?,
    var originalImageUrl: String?
) {
    var type: ImageItemType = itemType
    var text: String? = buttonText
    var bitmap: Bitmap? = null
    var isOriginal: Boolean? = null
    var originalData: PSShipOriginalFragment.OriginalData? = null
    var shareItemId: String? = null

    /**
     * The file, bitmap and button text are left out of the text.
     */
    override fun toString(): String =
        "ImageItem(type=$type, imageUrl=$imageUrl, isOriginal=$isOriginal, shareItemId=$shareItemId)"
}
