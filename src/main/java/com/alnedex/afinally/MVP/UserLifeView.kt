/*
 * Callbacks UserLifePresenter calls: progress show/hide, then one outcome.
 */
package com.alnedex.afinally.MVP

interface UserLifeView {
    fun showUseLifeProgressBar()
    fun hideUserLifeProgressBar()
    fun onUserLifeSuccess(success: String, message: String)
    fun onUserLifeError()
    fun onUserLifeFail(message: String)
}
