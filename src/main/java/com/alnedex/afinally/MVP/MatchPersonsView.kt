/*
 * Callbacks through which MatchPersonPresenter shows loading and delivers the matched persons or a
 * failure.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.MatchPerson

/**
 * Interface of MatchPersonsView .
 */
interface MatchPersonsView {
    fun showProgressBar()

    fun hideProgressBar()

    fun onSuccess(matchPerson: ArrayList<MatchPerson>)

    fun onError()

    fun onFail()

}
