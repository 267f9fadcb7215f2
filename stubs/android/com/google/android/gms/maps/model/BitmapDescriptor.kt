// Stand-in for Google Maps' BitmapDescriptor (see GoogleMap): the marker image, as a bitmap or a
// drawable resource id.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(val bitmap: Bitmap?, val resourceId: Int)
