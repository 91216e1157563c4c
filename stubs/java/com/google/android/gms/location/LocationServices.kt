// Stand-in for the com.google.android.gms location services. The fused location is the device's:
// the last location and the updates come from Android's LocationManager (GPS and network
// providers). The settings check always answers SUCCESS.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status

object LocationServices {

    @JvmField
    val API = Api<Nothing>("LocationServices.API")

    private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

    private fun locationManager(client: GoogleApiClient?) =
            client!!.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    object FusedLocationApi {

        /** The newest last known location of the GPS and network providers, or null when there is none; the client must be connected. */
        fun getLastLocation(client: GoogleApiClient?): Location? {
            check(client!!.isConnected()) { "The client is not connected yet" }
            val manager = locationManager(client)
            return providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }

        fun requestLocationUpdates(client: GoogleApiClient?, request: LocationRequest?, listener: LocationListener) {
            val manager = locationManager(client)
            for (provider in providers.filter { manager.isProviderEnabled(it) }) {
                manager.requestLocationUpdates(provider, request!!.interval, request.smallestDisplacement,
                        android.location.LocationListener { listener.onLocationChanged(it) }, Looper.getMainLooper())
            }
        }
    }

    object SettingsApi {

        fun checkLocationSettings(client: GoogleApiClient?, request: LocationSettingsRequest): PendingResult<LocationSettingsResult> =
                PendingResult(LocationSettingsResult(Status(LocationSettingsStatusCodes.SUCCESS), LocationSettingsStates()))
    }
}
