// Stand-in for the com.vungle.warren video ad client: an ad error with its code.
package com.vungle.warren.error

class VungleException(val exceptionCode: Int, message: String) : Exception(message) {
    companion object {
        const val AD_NOT_LOADED = 1
    }
}
