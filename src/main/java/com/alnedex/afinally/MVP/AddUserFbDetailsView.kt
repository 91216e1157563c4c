/*
 * Callbacks a screen implements to follow the Facebook-based user registration request and its
 * result.
 */
package com.alnedex.afinally.MVP

interface AddUserFbDetailsView {
    fun showUserFbProgressBar()
    fun onUserFbSuccess(success : String, userId : String, is_user_new : String, message: String, registrationStep : String)
    fun onUserFbError()
    fun onUserFbFail(message: String)
    fun hideUserFbProgressBar()
}
