// Stand-in for Play services' LocationCallback (see FusedLocationProviderClient).
package com.google.android.gms.location

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {
    }
}
