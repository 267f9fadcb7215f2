// Stand-in for Google Maps' GoogleMap, whose renderer needs the Google Play services app: a map
// that keeps its markers and camera position and calls the listeners the app sets. A tap on a
// marker is handed in with clickMarker.
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {
    val markers: MutableList<Marker> = mutableListOf()
    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f)
        private set
    val uiSettings: UiSettings = UiSettings()
    var isMyLocationEnabled: Boolean = false

    private var onMarkerClickListener: OnMarkerClickListener? = null
    private var onCameraIdleListener: OnCameraIdleListener? = null

    fun addMarker(options: MarkerOptions): Marker {
        // Without a position this throws NullPointerException, where the real map throws
        // IllegalArgumentException.
        val marker = Marker(markers, options.markerPosition!!, options.markerTitle, options.markerIcon)
        markers.add(marker)
        return marker
    }

    fun clear() {
        markers.clear()
    }

    /** The camera stops at once, so the idle listener follows on the main thread. */
    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom)
        Handler(Looper.getMainLooper()).post { onCameraIdleListener?.onCameraIdle() }
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        onMarkerClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        onCameraIdleListener = listener
    }

    /** A tap on the marker: unless the listener consumes it, the camera moves to the marker. */
    fun clickMarker(marker: Marker): Boolean {
        // The real map also shows the marker's info window when the tap is not consumed; here only
        // the camera moves.
        val consumed = onMarkerClickListener?.onMarkerClick(marker) ?: false
        if (!consumed) {
            moveCamera(CameraUpdate(marker.position, cameraPosition.zoom))
        }
        return consumed
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }
}
