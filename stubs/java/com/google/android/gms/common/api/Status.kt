// Stand-in for the com.google.android.gms services: the status of a location settings check. Its
// resolution opens the device's location settings.
package com.google.android.gms.common.api

import android.app.Activity
import android.content.Intent
import android.provider.Settings

class Status(val statusCode: Int) {

    fun startResolutionForResult(activity: Activity?, requestCode: Int) {
        activity!!.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
    }
}
