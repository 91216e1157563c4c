/*
 * Keeps one RoosterConnection alive on its own HandlerThread, so connecting, sending and
 * disconnecting run off the main thread in the order they were posted. onCreate starts the thread
 * and registers for SEND_MESSAGE broadcasts before any start command arrives. onStartCommand
 * queues initConnection only while the shared state reads DISCONNECTED. sConnectionState is
 * written here and by RoosterConnection's listener callbacks, and read through getState.
 */
package com.alnedex.afinally.MessageServer

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

/**
 * Keeps one RoosterConnection on a background thread. Starting the service while the
 * connection is DISCONNECTED connects again. ChatActivity's SEND_MESSAGE broadcasts are sent
 * through the connection.
 */
class RoosterConnectionService : Service() {

    private var mThread: HandlerThread? = null
    private var mTHandler: Handler? = null
    private var mConnection: RoosterConnection? = null

    /**
     * Drops an intent that lacks either extra. Otherwise the send is queued behind any connect
     * still running on the handler thread, and it is skipped while no connection exists. A failed
     * send is only logged.
     */
    private val mSendReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val body = intent.getStringExtra(BUNDLE_MESSAGE_BODY) ?: return
            val toJid = intent.getStringExtra(BUNDLE_TO) ?: return
            mTHandler?.post {
                try {
                    mConnection?.sendMessage(body, toJid)
                } catch (e: Exception) {
                    Log.e(TAG, "Sending failed: " + e.message)
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate()")
        val thread = HandlerThread("RoosterConnectionService")
        thread.start()
        mThread = thread
        mTHandler = Handler(thread.looper)
        LocalBroadcastManager.getInstance(this).registerReceiver(mSendReceiver, IntentFilter(SEND_MESSAGE))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand()")
        // Marking CONNECTING before the post means a second start command that arrives before the
        // thread runs initConnection sees a state other than DISCONNECTED and queues no second
        // connection.
        if (sConnectionState == RoosterConnection.ConnectionState.DISCONNECTED) {
            sConnectionState = RoosterConnection.ConnectionState.CONNECTING
            mTHandler?.post { initConnection() }
        }
        // START_STICKY lets the system recreate the service after killing it, possibly with a null
        // intent, which this method never reads.
        return Service.START_STICKY
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy()")
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSendReceiver)
        // Posted rather than called, so it runs after any queued sends; quitSafely still runs
        // messages already due, this disconnect included, before the looper stops.
        mTHandler?.post {
            mConnection?.disconnect()
            mConnection = null
        }
        mThread?.quitSafely()
        super.onDestroy()
    }

    // Runs on the background thread; a new connection takes the credentials stored now.
    private fun initConnection() {
        val connection = RoosterConnection(this)
        mConnection = connection
        try {
            connection.connect()
        } catch (e: Exception) {
            Log.e(TAG, "Connecting failed: " + e.message)
            // Also covers an exception thrown before RoosterConnection.connect reaches its own
            // try, such as the host lookup, so the state cannot stay CONNECTING and block every
            // later start.
            sConnectionState = RoosterConnection.ConnectionState.DISCONNECTED
        }
    }

    companion object {
        private const val TAG = "RoosterService"

        /** Broadcast locally by ChatActivity to send BUNDLE_MESSAGE_BODY to the jid BUNDLE_TO. */
        const val SEND_MESSAGE = "com.alnedex.afinally.sendmessage"
        const val BUNDLE_MESSAGE_BODY = "b_body"
        const val BUNDLE_TO = "b_to"

        /**
         * Volatile because it is written and read from more than one thread.
         */
        @Volatile
        var sConnectionState = RoosterConnection.ConnectionState.DISCONNECTED

        fun getState(): RoosterConnection.ConnectionState {
            return sConnectionState
        }
    }
}
