/*
 * Callbacks a gallery presenter uses to toggle a progress bar and deliver a list of
 * UserProfileDetails or signal failure.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.UserProfileDetails
import java.util.ArrayList

interface CurrentUserGalleryView {

    fun showUserCurrentUserGalleryViewProgressBar()

    fun hideCurrentUserGalleryViewProgressBar()

    fun onCurrentUserGalleryViewSuccess(profileImages: ArrayList<UserProfileDetails>)

    fun onCurrentUserGalleryViewFail()

    fun onCurrentUserGalleryViewError()

}
