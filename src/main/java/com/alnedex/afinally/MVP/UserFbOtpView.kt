/*
 * Callbacks the OTP presenter drives: a progress pair around three outcomes.
 */
package com.alnedex.afinally.MVP

interface UserFbOtpView {
    fun showUserFbOtpProgressBar()

    fun hideUserFbOtpProgressBar()

    fun onUserFbOtpSuccess(success: String, message: String)

    fun onUserFbOtpError()

    fun onUserFbOtpFail(message: String)
}
