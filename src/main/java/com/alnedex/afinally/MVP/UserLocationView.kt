/*
 * Callbacks UserLocationPresenter drives: show/hide progress around success, fail or error.
 */
package com.alnedex.afinally.MVP

interface UserLocationView {
    fun showUserLocationProgressBar()
    fun hideUserLocationProgressBar()
    fun onUserLocationSuccess(success: String, message: String)
    fun onUserLocationError()
    fun onUserLocationFail(message: String)
}
