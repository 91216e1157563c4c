/*
 * Callbacks through which LikePresenter shows loading and reports the outcome of a like.
 */
package com.alnedex.afinally.MVP

/**
 * Interface of LikeView .
 */
interface LikeView {
    fun showLikeViewProgressBar()

    fun hideLikeViewProgressBar()

    fun onLikeViewSuccess(success: String,message: String)

    fun onLikeViewFail(message: String)

    fun onLikeViewError()

}
