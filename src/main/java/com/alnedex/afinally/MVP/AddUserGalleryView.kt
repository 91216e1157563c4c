/*
 * Callbacks for showing progress and reporting success, error or failure of a user gallery
 * request.
 */
package com.alnedex.afinally.MVP

interface AddUserGalleryView {
    fun showUserGalleryViewProgressBar()
    fun onUserGalleryViewSuccess(success : String, message : String)
    fun onUserGalleryViewError()
    fun onUserGalleryViewFail(message: String)
    fun hideUserGalleryViewProgressBar()
}
