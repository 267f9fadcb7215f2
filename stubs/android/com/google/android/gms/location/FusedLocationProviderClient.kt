// Stand-in for Play services' fused location provider, which needs the Google Play services app:
// the device's location is FusedLocationProviderClient.currentLocation, which a test (or whatever
// plays the device) sets; each new location is delivered to every callback that asked for updates
// and has not been removed.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import java.util.Collections

class FusedLocationProviderClient(context: Context) {

    val lastLocation: Task<Location?>
        get() = Task(currentLocation)

    /**
     * Interval, priority and location permission are not checked; the real client throws
     * SecurityException without permission.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        val handler = Handler(looper ?: Looper.getMainLooper())
        updates.add(callback to handler)
        currentLocation?.let { location ->
            handler.post { callback.onLocationResult(LocationResult(listOf(location))) }
        }
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        synchronized(updates) { updates.removeAll { it.first === callback } }
    }

    companion object {
        private val updates: MutableList<Pair<LocationCallback, Handler>> =
            Collections.synchronizedList(mutableListOf())

        var currentLocation: Location? = null
            set(value) {
                field = value
                if (value != null) {
                    synchronized(updates) {
                        for ((callback, handler) in updates) {
                            handler.post { callback.onLocationResult(LocationResult(listOf(value))) }
                        }
                    }
                }
            }
    }
}
