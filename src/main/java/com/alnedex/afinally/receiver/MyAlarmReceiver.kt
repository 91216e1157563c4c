package com.alnedex.afinally.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alnedex.afinally.InternetUtility
import com.alnedex.afinally.MVP.UserLocationPresenter
import com.alnedex.afinally.SessionManager

/**
 * Repeating alarm scheduled by the Match screen with the "lat" and "lon" extras. Each broadcast
 * sends that location for the user stored in the session. No view is given, so the result is
 * dropped.
 */
class MyAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val latitude = intent.getDoubleExtra("lat", 0.0)
        val longitude = intent.getDoubleExtra("lon", 0.0)
        // Nothing is sent once the session is cleared at sign out.
        val userId = SessionManager(context).userDetails[SessionManager.KEY_ID]
        if (userId != null && InternetUtility.isInternet(context)) {
            UserLocationPresenter(null, userId, latitude, longitude).callUserLocation()
        }
    }
}
