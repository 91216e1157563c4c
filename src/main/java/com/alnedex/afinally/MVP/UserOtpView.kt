/*
 * Callbacks a screen implements to follow an OTP check run by UserOtpPresenter.
 */
package com.alnedex.afinally.MVP

interface UserOtpView
{

    fun showUserOtpProgressBar()

        fun hideUserOtpProgressBar()

    fun onUserOtpSuccess(success:String,message: String)



    fun onUserOtpError()

    fun onUserOtpFail(message:String)

}
