// Stand-in for the com.vungle.warren video ad client: how an ad is played; kept, not used.
package com.vungle.warren

class AdConfig {
    var isBackButtonImmediatelyEnabled = false
    var isTransitionAnimationEnabled = false
    var isImmersiveMode = false
    private var rotates = false
    private var muted = false

    fun setAutoRotate(autoRotate: Boolean) {
        rotates = autoRotate
    }

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }
}
