/*
 * Screen callbacks that DeleteMultPresenter uses to toggle a progress bar and report delete
 * results.
 */
package com.alnedex.afinally.MVP

interface DeleteMultView {

    fun showDeleteMultViewProgressBar()

    fun hideDeleteMultViewProgressBar()

    fun onDeleteMultViewSuccess(success: String, message: String)

    fun onDeleteMultViewFail(message: String)

    fun onDeleteMultViewError()
}
