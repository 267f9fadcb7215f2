// Stand-in for Google Maps' LatLng, which is part of the maps renderer stand-in (see GoogleMap).
package com.google.android.gms.maps.model

class LatLng(val latitude: Double, val longitude: Double)
