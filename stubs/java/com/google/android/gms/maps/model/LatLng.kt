// Stand-in for the com.google.android.gms maps: a point in degrees.
package com.google.android.gms.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
