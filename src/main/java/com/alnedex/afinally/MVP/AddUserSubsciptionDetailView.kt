/*
 * Callbacks for showing and hiding progress and for reporting a subscription request's success,
 * fail or error outcome.
 */
package com.alnedex.afinally.MVP

interface AddUserSubsciptionDetailView {

    fun showAddSubsciptionProgressBar()

    fun hideAddSubsciptionProgressBar()

    fun onSubsciptionSuccess(success: String, message: String)

    fun onSubsciptionError()

    fun onSubsciptionFail(message: String)
}
