/*
 * Progress-bar and outcome callbacks (success with message, error, failure) for the
 * personal-detail flow.
 */
package com.alnedex.afinally.MVP

interface UserPersonalDetailView
{

    fun showUserPersonalProgressBar()
    fun hideUserPersonalProgressBar()

    fun onUserPersonalSuccess(success:String,message: String)

    fun onUserPersonalError()

    fun onUserPersonalFail(success:String)

}
