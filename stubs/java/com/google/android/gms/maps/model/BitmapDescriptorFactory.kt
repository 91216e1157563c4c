// Stand-in for the com.google.android.gms maps: a marker icon, kept as its drawable resource id.
package com.google.android.gms.maps.model

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resourceId: Int): BitmapDescriptor = BitmapDescriptor(resourceId)
}

class BitmapDescriptor internal constructor(val resourceId: Int)
