// Stand-in for the com.vungle.warren video ad client: its callbacks (see Vungle.kt).
package com.vungle.warren

interface InitCallback {
    fun onSuccess()

    fun onError(throwable: Throwable?)

    fun onAutoCacheAdAvailable(placementReferenceID: String?)
}

interface LoadAdCallback {
    fun onAdLoad(placementReferenceID: String?)

    fun onError(placementReferenceID: String?, throwable: Throwable?)
}

interface PlayAdCallback {
    fun onAdStart(placementReferenceID: String?)

    fun onAdEnd(placementReferenceID: String?, wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean)

    fun onError(placementReferenceID: String?, throwable: Throwable?)
}
