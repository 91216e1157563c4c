// Stand-in for the com.google.android.gms location services: how often updates are wanted
// (interval in ms, smallest displacement in metres); passed on to LocationManager.
package com.google.android.gms.location

class LocationRequest {

    var interval = 0L
    var fastestInterval = 0L
    var priority = PRIORITY_HIGH_ACCURACY
    var smallestDisplacement = 0f

    @JvmName("withPriority")
    fun setPriority(priority: Int): LocationRequest {
        this.priority = priority
        return this
    }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}
