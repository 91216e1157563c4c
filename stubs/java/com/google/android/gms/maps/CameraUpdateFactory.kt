// Stand-in for the com.google.android.gms maps: camera moves (see GoogleMap.kt).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate = CameraUpdate(cameraPosition)
}

class CameraUpdate internal constructor(val cameraPosition: CameraPosition)
