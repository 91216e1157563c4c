/*
 * Callbacks UserProfilePresenter uses to toggle its progress bar and deliver a profile list, an
 * error or a failure.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.UserProfile
import java.util.ArrayList

interface UserProfileView
{

    fun showUserProfileViewProgressBar()

    fun hideUserProfileViewProgressBar()

    fun onUserProfileViewSuccess(userdetail:ArrayList<UserProfile>)

    fun onUserProfileViewError()

    fun onUserProfileViewFail()

}
