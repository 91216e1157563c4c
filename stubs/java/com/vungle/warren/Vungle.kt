// Stand-in for the com.vungle.warren video ad client: init succeeds, loadAd makes an ad ready for
// its placement (onAdLoad), playAd plays a ready ad to the end (onAdStart, then onAdEnd with a
// completed view) and without one reports onError. Callbacks arrive on the main thread.
package com.vungle.warren

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.vungle.warren.error.VungleException

object Vungle {

    private var initialized = false
    private val loaded = HashSet<String>()

    fun init(placements: Collection<String>, appId: String, context: Context, callback: InitCallback) {
        initialized = true
        post { callback.onSuccess() }
    }

    fun isInitialized(): Boolean = initialized

    fun loadAd(placementId: String, callback: LoadAdCallback) {
        loaded.add(placementId)
        post { callback.onAdLoad(placementId) }
    }

    fun canPlayAd(placementId: String): Boolean = initialized && placementId in loaded

    fun playAd(placementId: String, config: AdConfig, callback: PlayAdCallback) {
        if (loaded.remove(placementId)) {
            post {
                callback.onAdStart(placementId)
                callback.onAdEnd(placementId, true, false)
            }
        } else {
            post { callback.onError(placementId, VungleException(VungleException.AD_NOT_LOADED, "No ad is ready for $placementId")) }
        }
    }

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }
}
