// Stand-in for the com.google.android.gms maps: what a new marker shows (see ../GoogleMap.kt).
package com.google.android.gms.maps.model

class MarkerOptions {

    private var position: LatLng? = null
    private var title: String? = null
    private var snippet: String? = null
    private var icon: BitmapDescriptor? = null

    fun position(position: LatLng): MarkerOptions = apply { this.position = position }

    fun title(title: String?): MarkerOptions = apply { this.title = title }

    fun snippet(snippet: String?): MarkerOptions = apply { this.snippet = snippet }

    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { this.icon = icon }

    /** Markers are not drawn, so the anchor point is not kept. */
    fun anchor(u: Float, v: Float): MarkerOptions = this

    internal fun toMarker() = Marker(position, title, snippet, icon)
}
