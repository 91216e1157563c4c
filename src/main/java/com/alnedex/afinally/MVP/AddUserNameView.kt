/*
 * Callbacks through which AddUserNamePresenter shows progress and reports the outcome of a
 * user-name request.
 */
package com.alnedex.afinally.MVP

interface AddUserNameView {

    fun showUserNameProgressBar()

    fun hideUserNameProgressBar()

    fun onUserNameSuccess(success: String, message: String)

    fun onUserNameError()

    fun onUserNameFail(message: String)
}
