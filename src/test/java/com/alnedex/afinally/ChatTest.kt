package com.alnedex.afinally

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alnedex.afinally.Fragment.Chat
import com.alnedex.afinally.Fragment.Match
import com.alnedex.afinally.MessageServer.ChatActivity
import com.alnedex.afinally.MessageServer.ChatInformation
import com.alnedex.afinally.MessageServer.ChatPartners
import com.alnedex.afinally.MessageServer.RoosterConnection
import com.alnedex.afinally.MessageServer.RoosterConnectionService
import io.realm.Realm
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.chat2.ChatManager
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.jxmpp.jid.impl.JidCreate
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubserver.ApiServer
import java.net.InetAddress
import java.util.Collections
import kotlin.random.Random

/** Jobs 12 and 13: the chat list on Home's Chat tab, and conversations over the chat server (prosody on 127.0.0.1:5222). */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    private lateinit var server: ApiServer
    private lateinit var me: String
    private lateinit var ravi: String
    private var service: ServiceController<RoosterConnectionService>? = null
    private val connections = ArrayList<XMPPTCPConnection>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startServer()
        // User ids no other run uses: the chat server keeps accounts and undelivered messages between runs.
        ApiServer::class.java.getDeclaredField("nextUserId").apply { isAccessible = true }
                .setInt(server, Random.nextInt(1_000_000, 900_000_000))
        me = HomeSetup.user(server, "9800000041", "Asha", 12.97, 77.59)
        ravi = partner("9800000042", "Ravi")
    }

    @After
    fun tearDown() {
        connections.forEach { it.disconnect() }
        service?.destroy()
        waitFor { RoosterConnectionService.getState() == RoosterConnection.ConnectionState.DISCONNECTED }
        server.stop()
    }

    /** A user near me who liked me and whom I liked: a chat partner. */
    private fun partner(mobile: String, name: String): String {
        val id = HomeSetup.user(server, mobile, name, 12.98, 77.59)
        api().getlike(id, me).execute()
        api().getlike(me, id).execute()
        return id
    }

    private fun openChat(home: HomeMainActivity): Chat {
        home.findViewById<ImageView>(R.id.ivHeart).performClick()
        waitFor { HomeSetup.shown(home) is Chat }
        return HomeSetup.shown(home) as Chat
    }

    private fun Chat.rows(id: Int): List<String> {
        val list = view!!.findViewById<RecyclerView>(R.id.rvChat)
        return (0 until (list.adapter?.itemCount ?: 0)).map {
            list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text?.toString() ?: "?"
        }
    }

    /** The conversation's rows: ">" for a sent message (right), "<" for a received one (left). */
    private fun ChatActivity.shown(): List<String> = (0 until rvMessages.adapter!!.itemCount).map {
        val row = rvMessages.findViewHolderForAdapterPosition(it)?.itemView ?: return@map "?"
        val sent = row.findViewById<LinearLayout>(R.id.llMessage).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK == Gravity.END
        (if (sent) ">" else "<") + row.findViewById<TextView>(R.id.tvMessage).text
    }

    private fun stored() = Realm.getDefaultInstance().where(ChatInformation::class.java).findAllSorted("chatDate")
            .map { "${it.partnerUser} ${it.isSent} ${it.chatMessage}" }

    /** Runs the chat service the app started, as Android would, and waits for its login. */
    private fun runService(started: Intent) {
        assertEquals(RoosterConnectionService::class.java.name, started.component!!.className)
        service = Robolectric.buildService(RoosterConnectionService::class.java, started).create().startCommand(0, 1)
        waitFor { RoosterConnectionService.getState() == RoosterConnection.ConnectionState.AUTHENTICATED }
    }

    /** A partner's own client on the chat server. */
    private fun login(id: String): XMPPTCPConnection = XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
            .setXmppDomain("localhost").setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(5222)
            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build())
            .also { connections.add(it); it.connect().login(id, "password") }

    private fun XMPPTCPConnection.send(to: String, body: String) =
            ChatManager.getInstanceFor(this).chatWith(JidCreate.entityBareFrom("$to@localhost")).send(body)

    /** Job 12: partners from the server, saved to Realm; chat login stored and the service started; refresh; offline list. */
    @Test
    fun chatListFromServerAndRealm() {
        val home = HomeSetup.openHome(me)
        waitFor { HomeSetup.shown(home) is Match }
        val chat = openChat(home)
        val matched = api().getChat(me).execute().body()!!.getChatPartnersData().single().LastMessageTime
        waitFor { chat.rows(R.id.tvName) == listOf("Ravi") }
        assertEquals(listOf(matched), chat.rows(R.id.tvTime))
        assertEquals(listOf(""), chat.rows(R.id.tvLastMessage))
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("$me@localhost", prefs.getString("xmpp_jid", null))
        assertEquals("password", prefs.getString("xmpp_password", null))
        runService(shadowOf(app).nextStartedService)

        // Pull to refresh brings the new partner; Realm keeps each partner once.
        val kiran = partner("9800000043", "Kiran")
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(chat.swipeChatRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { chat.rows(R.id.tvName) == listOf("Ravi", "Kiran") }
        assertEquals(listOf("$ravi Ravi", "$kiran Kiran"),
                Realm.getDefaultInstance().where(ChatPartners::class.java).findAll().map { "${it.userId} ${it.userName}" })

        // No network, server gone: the list comes from Realm (which has no match times).
        server.stop()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val offline = openChat(home)
        waitFor { offline.rows(R.id.tvName) == listOf("Ravi", "Kiran") }
        assertEquals(listOf("", ""), offline.rows(R.id.tvTime))
    }

    /** Job 12: a server error shows the empty view; an answer that comes after the tab was left changes nothing. */
    @Test
    fun chatListErrorAndLateAnswer() {
        val home = HomeSetup.openHome(me)
        waitFor { HomeSetup.shown(home) is Match }
        val base = CommonUtilities.BASE_URL
        CommonUtilities.BASE_URL = base + "missing/"
        val failed = openChat(home)
        waitFor { failed.llEmpty.visibility == View.VISIBLE }
        assertEquals(View.GONE, failed.rvChat.visibility)

        CommonUtilities.BASE_URL = base
        home.findViewById<TextView>(R.id.tvMatch).performClick()
        waitFor { HomeSetup.shown(home) is Match }
        home.findViewById<ImageView>(R.id.ivHeart).performClick()
        home.supportFragmentManager.executePendingTransactions()    // the list is asked for
        home.findViewById<TextView>(R.id.tvMatch).performClick()
        home.supportFragmentManager.executePendingTransactions()    // and the tab left before the answer
        Thread.sleep(1000)
        waitFor { HomeSetup.shown(home) is Match }
    }

    /**
     * Job 13: a row opens the conversation; empty text is not sent; a sent and a received message go over the chat
     * server, are stored and shown; another partner's message is stored but not shown here; all kept for the next visit
     * and the chat list shows each partner's last message.
     */
    @Test
    fun conversationOverChatServer() {
        val kiran = partner("9800000043", "Kiran")
        val home = HomeSetup.openHome(me)
        waitFor { HomeSetup.shown(home) is Match }
        val chat = openChat(home)
        runService(shadowOf(app).nextStartedService)
        val partner = login(ravi)
        val inbox = Collections.synchronizedList(ArrayList<String>())
        ChatManager.getInstanceFor(partner).addIncomingListener { from, message, _ -> inbox.add("${from.localpart}: ${message.body}") }

        waitFor { chat.rows(R.id.tvName) == listOf("Ravi", "Kiran") }
        chat.rvChat.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals("$ravi@localhost", opened.getStringExtra(ChatActivity.EXTRA_CONTACT_JID))
        val screen = Robolectric.buildActivity(ChatActivity::class.java, opened).setup()
        val conversation = screen.get()
        assertEquals("Ravi", conversation.title.toString())

        conversation.btnSend.performClick()
        conversation.etMessage.setText("Hello Ravi")
        conversation.btnSend.performClick()
        assertEquals("", conversation.etMessage.text.toString())
        waitFor { inbox.isNotEmpty() }
        assertEquals(listOf("$me: Hello Ravi"), inbox.toList())

        partner.send(me, "Hi Asha")
        waitFor { conversation.shown() == listOf(">Hello Ravi", "<Hi Asha") }
        login(kiran).send(me, "Hey from Kiran")
        waitFor { stored().size == 3 }
        assertEquals(listOf("$ravi true Hello Ravi", "$ravi false Hi Asha", "$kiran false Hey from Kiran"), stored())
        assertEquals(listOf(">Hello Ravi", "<Hi Asha"), conversation.shown())

        screen.pause().stop().destroy()
        // The app started again: the store is read back from its file.
        (Realm::class.java.getDeclaredField("stores").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val again = Robolectric.buildActivity(ChatActivity::class.java, opened).setup().get()
        waitFor { again.shown() == listOf(">Hello Ravi", "<Hi Asha") }
        val list = openChat(home)
        waitFor { list.rows(R.id.tvLastMessage) == listOf("Hi Asha", "Hey from Kiran") }
    }
}
