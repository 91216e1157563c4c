/*
 * Callbacks a UserSwipeBackPresenter drives: progress shown, then hidden before one outcome call.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.DatingMatchDetails

interface UserSwipeBackView {

    fun showUserSwipeBackProgressBar()

    fun hideUserSwipeBackProgressBar()

    fun onUserSwipeBackSuccess(matchdetails: ArrayList<DatingMatchDetails>)

    fun onUserSwipeBackError()

    fun onUserSwipeBackFail()
}
