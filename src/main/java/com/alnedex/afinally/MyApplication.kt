package com.alnedex.afinally

import android.app.Application
import com.alnedex.afinally.Model.UserProfile

/**
 * The application class named in the manifest. It keeps the signed-in user's profile for every
 * screen once HomeMainActivity has loaded it.
 */
class MyApplication : Application() {

    companion object {
        /**
         * Set in HomeMainActivity.onUserProfileViewSuccess; reading it before the first profile
         * load throws UninitializedPropertyAccessException.
         */
        lateinit var userProfile: UserProfile
    }
}
