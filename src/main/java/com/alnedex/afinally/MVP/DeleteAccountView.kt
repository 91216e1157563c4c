/*
 * Callbacks for DeleteAccountPresenter: progress bar control, success with flag and message,
 * error, or failure with a message.
 */
package com.alnedex.afinally.MVP

interface DeleteAccountView {
    fun showDeleteAccountViewProgressBar()
    fun hideDeleteAccountViewProgressBar()
    fun onDeleteAccountViewSuccess(success: String, message: String)
    fun onDeleteAccountViewError()
    fun onDeleteAccountViewFail(message: String)
}
