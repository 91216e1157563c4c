/*
 * Callbacks a screen implements to get DatingInterestPresenter's progress state, the interest
 * list, an error or a failure code.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.DatingInterestDetail

interface DatingInterestView {
    fun showDatingInterestProgressBar()
    fun hideDatingInterestProgressBar()
    fun onDatingInterestSuccess(datinginterest: ArrayList<DatingInterestDetail>)
    fun onDatingInterestError()
    fun onDatingInterestFail(message: String)
}
