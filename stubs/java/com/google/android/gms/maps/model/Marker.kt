// Stand-in for the com.google.android.gms maps: a marker kept by the map (see ../GoogleMap.kt);
// there is no info window to hide.
package com.google.android.gms.maps.model

class Marker internal constructor(val position: LatLng?, val title: String?, val snippet: String?,
        val icon: BitmapDescriptor?) {

    fun hideInfoWindow() {
    }
}
