// Stand-in for Google Maps' MarkerOptions (see GoogleMap).
package com.google.android.gms.maps.model

class MarkerOptions {
    /**
     * These values are readable only inside this module, unlike Maps' MarkerOptions, whose
     * getPosition, getTitle and getIcon are public.
     */
    internal var markerPosition: LatLng? = null
    internal var markerTitle: String? = null
    internal var markerIcon: BitmapDescriptor? = null

    fun position(latLng: LatLng): MarkerOptions {
        markerPosition = latLng
        return this
    }

    fun title(title: String?): MarkerOptions {
        markerTitle = title
        return this
    }

    fun icon(icon: BitmapDescriptor?): MarkerOptions {
        markerIcon = icon
        return this
    }
}
