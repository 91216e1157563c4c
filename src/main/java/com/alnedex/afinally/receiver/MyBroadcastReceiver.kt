package com.alnedex.afinally.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alnedex.afinally.ProfileActivity

/**
 * Registered by ProfileActivity for "Image_Upload_Success", with the screen that registered it,
 * so the upload wait ends on that screen.
 */
class MyBroadcastReceiver(private val profileActivity: ProfileActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        profileActivity.hideUploadProgressBar()
    }
}
