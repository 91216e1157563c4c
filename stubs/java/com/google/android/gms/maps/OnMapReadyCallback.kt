// Stand-in for the com.google.android.gms maps: receives the map (see SupportMapFragment.kt).
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap?)
}
