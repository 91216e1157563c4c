// Stand-in for the com.google.android.gms location services: receives location updates.
package com.google.android.gms.location

import android.location.Location

interface LocationListener {
    fun onLocationChanged(location: Location?)
}
