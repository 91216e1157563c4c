// Stand-in for the com.facebook login SDK: passes activity results on to the callback registered
// for their request code (see login/LoginManager.kt).
package com.facebook

import android.content.Intent

class CallbackManager private constructor() {

    private val callbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    internal fun register(requestCode: Int, callback: (Int, Intent?) -> Unit) {
        callbacks[requestCode] = callback
    }

    /** Returns false when no callback waits for this request code. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode] ?: return false
        callback(resultCode, data)
        return true
    }

    object Factory {
        fun create(): CallbackManager = CallbackManager()
    }
}
