/*
 * Screen callbacks DisLikePresenter uses for its progress bar and dislike outcome.
 */
package com.alnedex.afinally.MVP

interface DisLikeView {

    fun showDisLikeViewProgressBar()

    fun hideDisLikeViewProgressBar()

    fun onDisLikeViewSuccess(success: String, message: String)

    fun onDisLikeViewFail(message: String)

    fun onDisLikeViewError()
}
