package jp.co.aldelio.Aldelio1.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng

/**
 * [onLocation] hears each location that arrives, as the request answers later than it is made.
 */
class CurrentLocation (val context: Context, private val activity: AppCompatActivity, private val onLocation: ((LatLng) -> Unit)? = null) {

    private val localStorage : AldelioStorage by lazy { AldelioStorage(context) }

    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var currentLocation: Location? = null
    private var locationCallback: LocationCallback? = null

    fun subcribeLocation(){
        // Each call creates a new client and callback and removes the earlier callback first, so
        // repeated calls keep a single update subscription.
        unsubcribeLocation()
        fusedLocationClient = FusedLocationProviderClient(activity)

        val locationRequest = LocationRequest()
        // Updates every 60000 ms, but no more often than every 5000 ms.
        locationRequest.interval = 1000 * 60.toLong()
        locationRequest.fastestInterval = 1000 * 5.toLong()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val location = object: LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // A result without a location keeps the stored coordinates (see setLatLong).
                currentLocation = locationResult?.lastLocation
                setLatLong(currentLocation)
                currentLocation?.let { onLocation?.invoke(LatLng(it.latitude, it.longitude)) }
            }
        }


        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED){
            // Updates are delivered on the calling thread's looper, so this must be called from a
            // thread that has one.
            fusedLocationClient!!.requestLocationUpdates(locationRequest, location, Looper.myLooper()
            )
            locationCallback = location

        }else{
            // clear current location whenever there is no location permission
            localStorage.removeValue("latitude")
            localStorage.removeValue("longitude")
        }
    }

    /**
     * Ends the updates that subcribeLocation asked for, as a screen that pauses does.
     */
    fun unsubcribeLocation() {
        locationCallback?.let { fusedLocationClient?.removeLocationUpdates(it) }
        locationCallback = null
    }

    /**
     * The permission dialog is asynchronous, so the subscription below usually runs before the
     * user answers and then clears the stored location.
     */
    fun requestLocation(){
        ActivityCompat.requestPermissions(activity,
            arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), Permissions.VERIFY_ACCESS_FINE_LOCATION_PERMISSIONS_REQUEST)

        subcribeLocation()
    }

    fun setLatLong(location: Location?){
        // A null location keeps the stored coordinates, as "null" would not parse as a double.
        location ?: return
        localStorage.set("latitude",location?.latitude.toString())
        localStorage.set("longitude",location?.longitude.toString())
    }

    fun getLatLong(): LatLng{
        // Missing values fall back to 0.0, giving (0.0, 0.0).
        var latitude = 0.0
        var longitude = 0.0
        if (localStorage.getValueString("latitude") != null)
            latitude = localStorage.getValueString("latitude")!!.toDouble()

        if (localStorage.getValueString("longitude") != null)
            longitude = localStorage.getValueString("longitude")!!.toDouble()

        return LatLng(latitude, longitude)
    }
}
