// Stand-in for the com.google.android.gms map: nothing is drawn. It keeps the markers added since
// the last clear(), the camera position and the marker-click listener; click(marker) stands in for
// a tap on a marker and returns the listener's answer.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {

    var isMyLocationEnabled = false
    var cameraPosition: CameraPosition? = null
        private set
    private val markerList = ArrayList<Marker>()
    val markers: List<Marker>
        get() = markerList
    private var markerClickListener: OnMarkerClickListener? = null

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = options.toMarker()
        markerList.add(marker)
        return marker
    }

    fun clear() {
        markerList.clear()
    }

    fun animateCamera(update: CameraUpdate) {
        cameraPosition = update.cameraPosition
    }

    fun click(marker: Marker): Boolean = markerClickListener?.onMarkerClick(marker) ?: false

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker?): Boolean
    }
}
