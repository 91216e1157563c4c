/*
 * Shows and sends the messages exchanged with one partner. partnerJid does two jobs: it filters
 * the stored ChatInformation rows, and it picks which NEW_MESSAGE broadcasts to act on. contactJid
 * is the address outgoing messages go to. onCreate must initialise Realm before the first
 * loadMessages, and every later change, sent or received, rereads the whole conversation from
 * Realm. The broadcast receiver is registered at the end of onCreate and unregistered in
 * onDestroy.
 */
package com.alnedex.afinally.MessageServer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.alnedex.afinally.R

import io.realm.Realm

import java.util.ArrayList

/**
 * The conversation with one partner: the messages stored in Realm, a text field and a send
 * button. Sent messages are stored and handed to RoosterConnectionService; received ones are
 * stored by RoosterConnection and shown when its NEW_MESSAGE broadcast arrives.
 */
class ChatActivity : AppCompatActivity() {

    lateinit var rvMessages: RecyclerView
    lateinit var etMessage: EditText
    lateinit var btnSend: Button
    private val mMessages = ArrayList<ChatInformation>()
    private lateinit var adapter: MessageAdapter
    /**
     * Opened in onCreate. loadMessages dereferences it with !!, so it must not run before then.
     */
    var realm: Realm? = null
    /**
     * The address passed to RoosterConnectionService as BUNDLE_TO for each sent message.
     */
    var contactJid: String? = null
    /**
     * The key stored messages are saved and queried under, and the value compared with each
     * broadcast's sender.
     */
    var partnerJid: String? = null

    /**
     * Reloads only for messages from the open partner. Broadcasts about other chats are ignored.
     */
    private val mNewMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra(RoosterConnection.BUNDLE_FROM_JID) == partnerJid) {
                loadMessages()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        contactJid = intent.getStringExtra(EXTRA_CONTACT_JID)
        partnerJid = intent.getStringExtra(PARTNER_JID)
        title = intent.getStringExtra(PARTNER_NAME)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        rvMessages = findViewById(R.id.rvMessages) as RecyclerView
        etMessage = findViewById(R.id.etMessage) as EditText
        btnSend = findViewById(R.id.btnSend) as Button

        val layoutManager = LinearLayoutManager(this)
        // Stacks rows from the bottom, so a short conversation sits above the input field, as
        // chats usually do.
        layoutManager.stackFromEnd = true
        rvMessages.layoutManager = layoutManager
        adapter = MessageAdapter(mMessages)
        rvMessages.adapter = adapter

        // Realm.init has to come before getDefaultInstance.
        Realm.init(this)
        realm = Realm.getDefaultInstance()
        loadMessages()

        btnSend.setOnClickListener {
            val body = etMessage.text.toString()
            if (!TextUtils.isEmpty(body)) {
                sendMessage(body)
            }
        }
        // Registered after the first load. Anything stored before this point already appeared
        // through that load.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNewMessageReceiver, IntentFilter(RoosterConnection.NEW_MESSAGE))
    }

    private fun sendMessage(body: String) {
        // Saves the message as sent before broadcasting it to the service, so the reload below
        // shows it right away whether or not delivery succeeds.
        RoosterConnection.storeMessage(this, partnerJid!!, body, true)
        val intent = Intent(RoosterConnectionService.SEND_MESSAGE)
        intent.putExtra(RoosterConnectionService.BUNDLE_MESSAGE_BODY, body)
        intent.putExtra(RoosterConnectionService.BUNDLE_TO, contactJid)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        etMessage.setText("")
        loadMessages()
    }

    // The messages with this partner, oldest first.
    private fun loadMessages() {
        // findAllSorted sorts ascending on chatDate. A message stored with time 1000 therefore
        // appears above one with 2000.
        val results = realm!!.where(ChatInformation::class.java).equalTo("partnerUser", partnerJid).findAllSorted("chatDate")
        results.load()
        mMessages.clear()
        mMessages.addAll(results)
        adapter.notifyDataSetChanged()
        if (mMessages.size > 0) {
            // Jumps to the newest message. The size check skips the scroll for an empty
            // conversation, where size - 1 would be -1.
            rvMessages.scrollToPosition(mMessages.size - 1)
        }
    }

    override fun onDestroy() {
        // Unregistering here stops broadcasts from reaching a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNewMessageReceiver)
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    /** One row per message: sent ones on the right, received ones on the left. */
    class MessageAdapter(var mMessages: ArrayList<ChatInformation>) : RecyclerView.Adapter<MessageAdapter.CardViewHolder>() {

        class CardViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            internal var llMessage: LinearLayout = v.findViewById(R.id.llMessage) as LinearLayout
            internal var tvMessage: TextView = v.findViewById(R.id.tvMessage) as TextView
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CardViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_chat_message, viewGroup, false)
            return CardViewHolder(view)
        }

        /**
         * Sent messages align to the end and received ones to the start, each with its own
         * background colour.
         */
        override fun onBindViewHolder(cardViewHolder: CardViewHolder, position: Int) {
            val message = mMessages[position]
            cardViewHolder.tvMessage.text = message.chatMessage
            cardViewHolder.llMessage.gravity = if (message.isSent) Gravity.END else Gravity.START
            val color = if (message.isSent) R.color.chat_message_sent else R.color.chat_message_received
            cardViewHolder.tvMessage.setBackgroundColor(ContextCompat.getColor(cardViewHolder.tvMessage.context, color))
        }

        override fun getItemCount(): Int {
            return mMessages.size
        }
    }

    /**
     * The intent extra keys that callers use to open this screen.
     */
    companion object {
        const val EXTRA_CONTACT_JID = "EXTRA_CONTACT_JID"
        const val PARTNER_JID = "PARTNER_JID"
        const val PARTNER_NAME = "PARTNER_NAME"
    }
}
