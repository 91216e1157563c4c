/*
 * Callbacks a screen implements to follow a payment hash request.
 */
package com.alnedex.afinally.MVP

interface PayUMoneyHashView {
    fun showProgressBar()
    fun hideProgressBar()
    fun onHashSuccess(success : String, message: String)
    fun onHashFail(message : String)
    fun onHashError()
}
