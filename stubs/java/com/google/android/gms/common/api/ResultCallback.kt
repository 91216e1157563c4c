// Stand-in for the com.google.android.gms services: receives a PendingResult's result.
package com.google.android.gms.common.api

fun interface ResultCallback<R> {
    fun onResult(result: R)
}
