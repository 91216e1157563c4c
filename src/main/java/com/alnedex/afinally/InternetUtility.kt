package com.alnedex.afinally

import android.content.Context
import android.net.ConnectivityManager

/**
 * Checked before every server call. Offline, the call is simply not made.
 */
object InternetUtility {

    /**
     * True when the device has an active network that is connected.
     */
    fun isInternet(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}
