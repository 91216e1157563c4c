// Stand-in for the com.facebook login SDK: the outcome of a login (see login/LoginManager.kt).
package com.facebook

interface FacebookCallback<R> {
    fun onSuccess(result: R)

    fun onCancel()

    fun onError(error: FacebookException)
}

class FacebookException(message: String) : RuntimeException(message)
