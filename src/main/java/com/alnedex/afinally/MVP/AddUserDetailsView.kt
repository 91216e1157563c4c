/*
 * Callbacks a screen implements to receive the progress and outcome of the user details
 * registration request.
 */
package com.alnedex.afinally.MVP

interface AddUserDetailsView {
    fun showUsreProgressBar()
    fun onUserSuccess(success : String, userId : String, is_user_new : String, message: String, registration_step : String)
    fun onUserError()
    fun onUserFail(message: String)
    fun hideUserProgressBar()
}
