// Stand-in for the com.google.android.gms services: a result handed to its callback on the main
// thread.
package com.google.android.gms.common.api

import android.os.Handler
import android.os.Looper

class PendingResult<R>(private val result: R) {

    fun setResultCallback(callback: ResultCallback<R>) {
        Handler(Looper.getMainLooper()).post { callback.onResult(result) }
    }
}
