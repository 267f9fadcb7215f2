// Stand-in for Google Maps' UiSettings (see GoogleMap).
package com.google.android.gms.maps

class UiSettings {
    var isMyLocationButtonEnabled: Boolean = true
}
