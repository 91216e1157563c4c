/*
 * Callbacks UserProfileDetailsPresenter uses to show progress and deliver a gallery list, an error
 * or a failure.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.UserProfileDetails
import java.util.ArrayList

interface UserProfileDetailsView  {

    fun showProgressBar()

    fun hideProgressBar()

    fun onSuccess(galleries: ArrayList<UserProfileDetails>)

    fun onError()

    fun onFail()

}
