// Stand-in for Play services' LocationRequest (see FusedLocationProviderClient).
package com.google.android.gms.location

class LocationRequest {
    var interval: Long = 3600000
    var fastestInterval: Long = 600000
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        /**
         * This constant is private in this stub, unlike Play services, where
         * PRIORITY_BALANCED_POWER_ACCURACY is public.
         */
        private const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }
}
