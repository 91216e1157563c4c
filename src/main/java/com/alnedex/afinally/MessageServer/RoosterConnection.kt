package com.alnedex.afinally.MessageServer

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

import com.alnedex.afinally.R

import io.realm.Realm

import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.chat2.ChatManager
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jxmpp.jid.impl.JidCreate

import java.net.InetAddress

/**
 * The XMPP connection of the logged in user. It logs in with the jid and password the Chat
 * fragment stored ("xmpp_jid", "xmpp_password" in the default SharedPreferences), sends
 * messages, and stores each received message as ChatInformation before broadcasting
 * NEW_MESSAGE locally, so an open ChatActivity shows it.
 */
class RoosterConnection(context: Context) : ConnectionListener {

    enum class ConnectionState {
        CONNECTED, AUTHENTICATED, CONNECTING, DISCONNECTING, DISCONNECTED
    }

    private val mApplicationContext: Context = context.applicationContext
    private val mUsername: String
    private val mPassword: String
    private var mConnection: XMPPTCPConnection? = null

    init {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApplicationContext)
        val jid = sharedPreferences.getString("xmpp_jid", null) ?: ""
        mPassword = sharedPreferences.getString("xmpp_password", null) ?: ""
        mUsername = jid.substringBefore("@")
    }

    /** Connects and logs in; runs on the service's background thread. */
    @Throws(Exception::class)
    fun connect() {
        Log.d(TAG, "Connecting as $mUsername")
        RoosterConnectionService.sConnectionState = ConnectionState.CONNECTING
        val config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(mApplicationContext.getString(R.string.XMPP_SERVER_HOST))
                .setHostAddress(InetAddress.getByName(HOST_ADDRESS))
                .setPort(PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build()
        val connection = XMPPTCPConnection(config)
        mConnection = connection
        connection.addConnectionListener(this)
        // Listening before login, so messages kept by the server while offline arrive too.
        ChatManager.getInstanceFor(connection).addIncomingListener { from, message, _ ->
            val body = message.body
            if (body != null) {
                onMessageReceived(from.localpart.toString(), body)
            }
        }
        try {
            connection.connect()
            connection.login(mUsername, mPassword)
        } catch (e: Exception) {
            connection.disconnect()
            RoosterConnectionService.sConnectionState = ConnectionState.DISCONNECTED
            throw e
        }
    }

    fun disconnect() {
        Log.d(TAG, "Disconnecting")
        RoosterConnectionService.sConnectionState = ConnectionState.DISCONNECTING
        mConnection?.disconnect()
        RoosterConnectionService.sConnectionState = ConnectionState.DISCONNECTED
    }

    /** Sends body to the jid, e.g. "12@localhost". */
    @Throws(Exception::class)
    fun sendMessage(body: String, toJid: String) {
        Log.d(TAG, "Sending message to $toJid")
        val chat = ChatManager.getInstanceFor(mConnection).chatWith(JidCreate.entityBareFrom(toJid))
        chat.send(body)
    }

    // Realm is used on the main thread, as the screens use it.
    private fun onMessageReceived(partnerUser: String, body: String) {
        Handler(Looper.getMainLooper()).post {
            storeMessage(mApplicationContext, partnerUser, body, false)
            val intent = Intent(NEW_MESSAGE)
            intent.putExtra(BUNDLE_FROM_JID, partnerUser)
            intent.putExtra(BUNDLE_MESSAGE_BODY, body)
            LocalBroadcastManager.getInstance(mApplicationContext).sendBroadcast(intent)
        }
    }

    override fun connected(connection: XMPPConnection) {
        RoosterConnectionService.sConnectionState = ConnectionState.CONNECTED
        Log.d(TAG, "Connected")
    }

    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        RoosterConnectionService.sConnectionState = ConnectionState.AUTHENTICATED
        Log.d(TAG, "Authenticated")
    }

    override fun connectionClosed() {
        RoosterConnectionService.sConnectionState = ConnectionState.DISCONNECTED
        Log.d(TAG, "Connection closed")
    }

    override fun connectionClosedOnError(e: Exception) {
        RoosterConnectionService.sConnectionState = ConnectionState.DISCONNECTED
        Log.d(TAG, "Connection closed on error: " + e.message)
    }

    companion object {
        private const val TAG = "RoosterConnection"
        // The chat server on this machine (stubs/prosody).
        private const val HOST_ADDRESS = "127.0.0.1"
        private const val PORT = 5222

        /** Broadcast locally for each received message, after it is stored. */
        const val NEW_MESSAGE = "com.alnedex.afinally.newmessage"
        const val BUNDLE_FROM_JID = "b_from"
        const val BUNDLE_MESSAGE_BODY = "b_body"

        /** Stores one message with the partner (user id) as ChatInformation. */
        fun storeMessage(context: Context, partnerUser: String, body: String, isSent: Boolean) {
            Realm.init(context)
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            val chatInformation = realm.createObject(ChatInformation::class.java)
            chatInformation.partnerUser = partnerUser
            chatInformation.chatMessage = body
            chatInformation.chatDate = System.currentTimeMillis()
            chatInformation.isSent = isSent
            realm.commitTransaction()
        }
    }
}
