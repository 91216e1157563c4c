// Stand-in for the com.google.android.gms location services: status codes of a settings check.
package com.google.android.gms.location

object LocationSettingsStatusCodes {
    const val SUCCESS = 0
    const val RESOLUTION_REQUIRED = 1
    const val SETTINGS_CHANGE_UNAVAILABLE = 2
}
