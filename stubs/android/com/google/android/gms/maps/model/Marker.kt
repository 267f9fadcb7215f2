// Stand-in for Google Maps' Marker (see GoogleMap): one marker the map keeps.
package com.google.android.gms.maps.model

class Marker internal constructor(
    private val markers: MutableList<Marker>,
    val position: LatLng,
    val title: String?,
    val icon: BitmapDescriptor?
) {
    var tag: Any? = null
    var isVisible: Boolean = true

    fun remove() {
        markers.remove(this)
    }
}
