// Stand-in for Google Maps' CameraPosition (see GoogleMap).
package com.google.android.gms.maps.model

class CameraPosition(val target: LatLng, val zoom: Float)
