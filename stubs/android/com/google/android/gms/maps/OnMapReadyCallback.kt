// Stand-in for Google Maps' OnMapReadyCallback (see GoogleMap).
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap?)
}
