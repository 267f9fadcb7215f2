// Stand-in for Google Maps' BitmapDescriptorFactory (see GoogleMap).
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/**
 * Works before the Maps SDK is initialized, unlike the real factory.
 */
object BitmapDescriptorFactory {
    fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(image, 0)

    fun fromResource(resourceId: Int): BitmapDescriptor = BitmapDescriptor(null, resourceId)
}
