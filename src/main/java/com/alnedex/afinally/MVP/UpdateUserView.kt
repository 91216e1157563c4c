/*
 * Callbacks a screen implements to show progress and the result of a profile update.
 */
package com.alnedex.afinally.MVP

interface UpdateUserView {
    fun showUpdateUserViewProgressBar()
    fun hideUpdateUserViewProgressBar()
    fun onUpdateUserViewSuccess(success: String, message:String)
    fun onUpdateUserViewError()
    fun onUpdateUserViewFail(message:String)
}
