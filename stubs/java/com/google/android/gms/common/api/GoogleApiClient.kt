// Stand-in for the com.google.android.gms services client: connect() always succeeds, on the main
// thread, where the client is then connected and reports onConnected; a client built with
// enableAutoManage starts connecting at once. The context is what the location and sign-in
// stand-ins use.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult

class GoogleApiClient private constructor(val context: Context, private val callbacks: List<ConnectionCallbacks>) {

    private var connecting = false
    @Volatile
    private var connected = false

    fun connect() {
        if (!connecting) {
            connecting = true
            Handler(Looper.getMainLooper()).post { connected = true; callbacks.forEach { it.onConnected(null) } }
        }
    }

    fun isConnected(): Boolean = connected

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)

        fun onConnectionSuspended(cause: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(result: ConnectionResult)
    }

    class Builder(private val context: Context) {
        private val callbacks = ArrayList<ConnectionCallbacks>()
        private var autoManage = false

        fun addConnectionCallbacks(callbacks: ConnectionCallbacks): Builder {
            this.callbacks.add(callbacks)
            return this
        }

        /** Connecting never fails, so the listener is never called. */
        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener): Builder = this

        fun addApi(api: Api<*>): Builder = this

        fun <O> addApi(api: Api<O>, options: O): Builder = this

        fun enableAutoManage(activity: FragmentActivity, listener: OnConnectionFailedListener): Builder {
            autoManage = true
            return this
        }

        fun build(): GoogleApiClient {
            val client = GoogleApiClient(context, callbacks)
            if (autoManage) client.connect()
            return client
        }
    }
}
