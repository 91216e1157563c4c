/*
 * Callbacks through which AboutPresenter shows progress and reports the about-me request outcome.
 */
package com.alnedex.afinally.MVP

interface AboutView {
    fun showAboutViewProgressBar()
    fun onAboutViewSuccess(success : String, message : String)
    fun onAboutViewError()
    fun onAboutViewFail(message: String)
    fun hideAboutViewProgressBar()
}
