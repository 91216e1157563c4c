/*
 * Callbacks for a multiple-gallery request: progress display, and an outcome that on success also
 * delivers the updated list of UserProfileDetails images.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.UserProfileDetails
import java.util.ArrayList

interface AddMultipleGallleryView {
    fun showAddMultipleGallleryViewProgressBar()
    fun onAddMultipleGallleryViewSuccess(success : String, message : String, updatedImages : ArrayList<UserProfileDetails>)
    fun onAddMultipleGallleryViewError()
    fun onAddMultipleGallleryViewFail(message: String)
    fun hideAddMultipleGallleryViewProgressBar()
}
