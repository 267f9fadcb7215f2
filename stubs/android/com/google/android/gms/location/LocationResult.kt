// Stand-in for Play services' LocationResult (see FusedLocationProviderClient).
package com.google.android.gms.location

import android.location.Location

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location?
        get() = locations.lastOrNull()
}
