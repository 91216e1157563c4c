// Stand-in for the com.google.android.gms maps: where the camera looks (see ../GoogleMap.kt).
package com.google.android.gms.maps.model

/**
 * A builder given no target builds a position with a null target here, while the real class throws
 * for a null target.
 */
class CameraPosition(val target: LatLng?, val zoom: Float, val tilt: Float) {

    class Builder {
        private var target: LatLng? = null
        private var zoom = 0f
        private var tilt = 0f

        fun target(target: LatLng): Builder = apply { this.target = target }

        fun zoom(zoom: Float): Builder = apply { this.zoom = zoom }

        fun tilt(tilt: Float): Builder = apply { this.tilt = tilt }

        fun build(): CameraPosition = CameraPosition(target, zoom, tilt)
    }
}
