/*
 * Screen callbacks FeedbackPresenter uses to toggle a progress bar and report the feedback
 * outcome.
 */
package com.alnedex.afinally.MVP

interface FeedBackView {
    fun showFeedBackViewProgressBar()

    fun hideFeedBackViewProgressBar()

    fun onFeedBackViewSuccess(success: String, message: String)

    fun onFeedBackViewFail(message: String)

    fun onFeedBackViewError()
}
