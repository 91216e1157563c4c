// Stand-in for the com.google.android.gms services check (see GooglePlayServicesUtil.kt).
package com.google.android.gms.common

import android.content.Context

/**
 * Returns ConnectionResult.SUCCESS for any context, unlike the real check, which can report
 * missing or outdated services.
 */
class GoogleApiAvailability private constructor() {

    fun isGooglePlayServicesAvailable(context: Context?): Int = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}
