// Stand-in for the com.google.android.gms services check: the services are always available, so
// the error dialog is never needed; it only names the error code.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

object GooglePlayServicesUtil {

    @JvmStatic
    fun isGooglePlayServicesAvailable(context: Context?): Int = ConnectionResult.SUCCESS

    @JvmStatic
    fun isUserRecoverableError(errorCode: Int): Boolean = false

    @JvmStatic
    fun getErrorDialog(errorCode: Int, activity: Activity?, requestCode: Int): Dialog =
            AlertDialog.Builder(activity).setMessage("Services unavailable (error $errorCode)").create()
}
