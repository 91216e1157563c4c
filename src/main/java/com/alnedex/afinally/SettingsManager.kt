package com.alnedex.afinally

import android.content.Context
import android.content.SharedPreferences

/**
 * Stores the user's settings in the "SettingsPref" preferences file. Every setter writes through
 * one shared editor and commits right away.
 */
class SettingsManager(internal var _context: Context) {

    internal var PRIVATE_MODE = Context.MODE_PRIVATE
    internal var pref: SharedPreferences
    internal var editor: SharedPreferences.Editor

    /**
     * Gets user status Notification status whether is enable or not.
     *
     * @return user Notification status
     */
    val isNotificationEnable: Boolean
        get() = pref.getBoolean(NOTIFICATION_STATUS, true)

    /**
     * Set user Notification status
     *
     * @param status - Boolean value for Notification ( true / false)
     */
    fun setNotificationStatus(status: Boolean) {
        editor.putBoolean(NOTIFICATION_STATUS, status)
        // commit() writes synchronously, so the value is stored before the setter returns.
        editor.commit()
    }

    /**
     * Gets user Hide Video Ad status whether is enable or not.
     *
     * @return user Hide Video Ad
     */

    /**
     * Set user Hide Video Ad status
     *
     * @param isHide - Boolean value for Hide Video Ad ( true / false)
     */
    var isHideVideoAd: Boolean
        get() = pref.getBoolean(HIDE_VIDEO_AD, false)
        set(isHide) {
            editor.putBoolean(HIDE_VIDEO_AD, isHide)
            editor.commit()
        }

    /**
     * Gets or sets the user's swipe count.
     *
     * @return user Swipe Count
     */

    var swipeCount: Int
        get() = pref.getInt(SWIPE_COUNT, 0)
        set(swipeCount) {
            editor.putInt(SWIPE_COUNT, swipeCount)
            editor.commit()
        }

    /**
     * Gets whether swiping is locked: the swipe limit is reached and video ads are not hidden.
     *
     * @return user Swipe lock
     */
    val isSwipeLocked: Boolean
        get() {
            // Reads the count with a default of 0, so a fresh install starts unlocked. A count at
            // or above the limit locks swiping, but hiding video ads unlocks it whatever the
            // count.
            return if (pref.getInt(SWIPE_COUNT, 0) >= CommonUtilities.VIDEO_AD_SWIPE_LIMIT && !isHideVideoAd)
                true
            else
                false
        }


    /**
     * PRIVATE_MODE is already set here because property initializers and init blocks run in
     * declaration order.
     */
    init {

        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()
    }

    /**
     * Gets user Hide Sponsor status whether is enable or not.
     *
     * @return user Hide Sponsor
     */

    /**
     * Set user Hide Sponsor status
     *
     * @param isHide - Boolean value for Hide Sponsor ( true / false)
     */
    var isHideSponsorAd: Boolean
        get() = pref.getBoolean(HIDE_SPONSOR_AD, false)
        set(isHide) {
            editor.putBoolean(HIDE_SPONSOR_AD, isHide)
            editor.commit()
        }

    companion object {

        /**
         * These strings are the stored keys. Renaming one makes previously saved values
         * unreachable.
         */
        private val PREF_NAME = "SettingsPref"
        private val HIDE_SPONSOR_AD = "HideSponsorAd"
        private val NOTIFICATION_STATUS = "NotificationStatus"
        private val HIDE_VIDEO_AD = "HideVideoAd"
        private val SWIPE_COUNT = "SwipeCount"
    }


}
