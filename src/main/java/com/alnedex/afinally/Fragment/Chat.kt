/*
 * Shows the logged-in user's chat partners and keeps the XMPP connection service running. When the
 * view is created, the user id is read from the session and a Realm instance is opened. The list
 * is then fetched through ChatPresenter when online, or rebuilt from stored ChatPartners rows when
 * offline. The presenter answers through the ChatView callbacks, and onChatSuccess stores each
 * partner not yet in Realm so later offline loads can show it. The Realm instance opened in initUI
 * is closed in onDestroyView, so database work belongs to the lifetime of the view.
 */
package com.alnedex.afinally.Fragment

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.facebook.FacebookSdk
import com.alnedex.afinally.Adapter.ChatAdapter
import com.alnedex.afinally.InternetUtility
import com.alnedex.afinally.MVP.ChatPresenter
import com.alnedex.afinally.MVP.ChatView
import com.alnedex.afinally.MessageServer.ChatPartners
import com.alnedex.afinally.MessageServer.RoosterConnection
import com.alnedex.afinally.MessageServer.RoosterConnectionService
import com.alnedex.afinally.Model.ChatDetails
import com.alnedex.afinally.R
import com.alnedex.afinally.SessionManager

import io.realm.Realm

import java.util.ArrayList

class Chat : Fragment(), ChatView {

    /**
     * Replaced by each list that onChatSuccess delivers; loadChats never writes to it.
     */
    private var mChatData = ArrayList<ChatDetails>()

    lateinit var chatPresenter: ChatPresenter
    lateinit var rvChat: RecyclerView
    lateinit var pgbChat: ProgressBar
    lateinit var swipeChatRefresh: SwipeRefreshLayout
    private lateinit var adapter: ChatAdapter
    lateinit var llEmpty: LinearLayout
    internal lateinit var session: SessionManager
    var userid: String? = null
    /**
     * Set to the hosting activity in onCreateView and dereferenced with !! everywhere, so every
     * method that uses it must run after that point.
     */
    private var mcontext: Context? = null
    var realm: Realm? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_chat, container, false)
        mcontext = activity
        initUI(view)
        return view
    }

    private fun initUI(view: View) {
        // SessionManager needs the context, which is why initUI runs only after mcontext is
        // assigned.
        session = SessionManager(mcontext!!)
        rvChat = view.findViewById(R.id.rvChat) as RecyclerView
        pgbChat = view.findViewById(R.id.pgbChat) as ProgressBar
        swipeChatRefresh = view.findViewById(R.id.swipeChatRefresh) as SwipeRefreshLayout
        llEmpty = view.findViewById(R.id.llEmpty) as LinearLayout
        // Read once here and later forced with !!, so a session without a stored id throws as soon
        // as getChat runs.
        userid = session.userDetails[SessionManager.KEY_ID]

        val layoutManager = LinearLayoutManager(mcontext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvChat.layoutManager = layoutManager
        rvChat.isNestedScrollingEnabled = true
        rvChat.setHasFixedSize(true)

        // Realm must be initialised before getDefaultInstance, and getChat below may reach
        // loadChats, which uses realm, so these two lines must come first.
        Realm.init(mcontext)
        realm = Realm.getDefaultInstance()
        getChat(userid!!)

        //-----To start to connect to xmpp on login ------//

        val sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(FacebookSdk.getApplicationContext())
        // saveCredentialsAndLogin sets this flag to true, so only a first visit takes the else
        // branch; later visits just make sure the service is started.
        val loggedIn = sharedPreferences.getBoolean("xmpp_logged_in", false)
        if (loggedIn) {
            if (isServiceRunning(RoosterConnectionService::class.java)) {
                Log.d("Chat Fragment", "Rooster service already running. Starting contact list activity")
                // A running service that reports DISCONNECTED is started again; in any other state
                // it is left alone.
                if (RoosterConnectionService.getState() == RoosterConnection.ConnectionState.DISCONNECTED){
                    val intent = Intent(mcontext, RoosterConnectionService::class.java)
                    mcontext!!.startService(intent)
                }
            } else {
                Log.d("Chat Fragment", "Rooster service NOT NOT running. Starting Service")
                val intent = Intent(mcontext, RoosterConnectionService::class.java)
                mcontext!!.startService(intent)
            }
        } else {
            saveCredentialsAndLogin()
        }


        swipeChatRefresh.setOnRefreshListener {
            // The swipe spinner is cleared at once, so loading progress is shown only through
            // pgbChat by the presenter callbacks.
            swipeChatRefresh.isRefreshing = false
            getChat(userid!!)
        }

    }

    private fun saveCredentialsAndLogin() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcontext)
        val editor = sharedPreferences.edit()
        editor.putString("xmpp_jid", userid + "@" + mcontext!!.resources.getString(R.string.XMPP_SERVER_HOST))
        editor.putString("xmpp_password", "password")
        editor.putBoolean("xmpp_logged_in", true)
        // commit writes synchronously, so the service started just below can already read the
        // stored values.
        editor.commit()

        val intent = Intent(mcontext, RoosterConnectionService::class.java)
        mcontext!!.startService(intent)
    }


    //-----GET CHAT NETWORK CALL-----

    private fun getChat(user_id: String) {
        // When online, the result comes back later through onChatSuccess or onChatFail; when
        // offline, only partners saved by earlier successful loads can be shown.
        if (InternetUtility.isInternet(FacebookSdk.getApplicationContext())) {
            // A new presenter is built on each call, including every pull to refresh; the field
            // keeps only the latest one for onDestroyView.
            chatPresenter = ChatPresenter(this, user_id)
            chatPresenter.callChatDetails()
        } else {
            //loadFromLocal
            loadChats()
        }
    }

    //-----LOAD DATA FROM DATABASE IS AVAILABLE----//

    private fun loadChats() {
        // Stored rows hold only id, name and image, so the second and third ChatDetails arguments
        // are empty strings.
        val result = realm!!.where(ChatPartners::class.java).findAll()
        result.load()
        // When there are no stored rows the current adapter stays, so an empty database neither
        // clears the list nor shows llEmpty.
        if (result.size > 0) {
            val chatData = ArrayList<ChatDetails>()
            for (lp in 0 until result.size) {
                val userId = result[lp].userId
                val userName = result[lp].userName
                val userImage = result[lp].userImage
                chatData.add(ChatDetails(userId, userName, "", "", userImage))
            }
            adapter = ChatAdapter(context!!, chatData)
            rvChat.adapter = adapter
        }
    }

    override fun showChatProgressBar() {
        pgbChat.visibility = View.VISIBLE
    }

    override fun hideChatProgressBar() {
        pgbChat.visibility = View.GONE
    }

    override fun onChatSuccess(chatdetails: ArrayList<ChatDetails>) {
        mChatData = chatdetails
        // An empty result changes nothing on screen; only onChatFail switches to llEmpty.
        if (mChatData.size > 0) {
            llEmpty.visibility = View.GONE
            rvChat.visibility = View.VISIBLE
            adapter = ChatAdapter(context!!, chatdetails)
            rvChat.adapter = adapter

            for (i in 0 until mChatData.size) {
                // Partners are matched by userId, and rows that already exist are never updated.
                // For example, if three partners arrive and one is already stored, two rows are
                // created, each in its own transaction.
                val results = realm!!.where(ChatPartners::class.java).equalTo("userId", mChatData[i].id).findAll()
                results.load()
                if (results.size < 1) {
                    realm!!.beginTransaction()
                    val chatPartners = realm!!.createObject(ChatPartners::class.java)
                    chatPartners.userId = mChatData[i].id
                    chatPartners.userName = mChatData[i].name
                    chatPartners.userImage = mChatData[i].profileImage
                    realm!!.commitTransaction()
                }
            }

        }
    }

    override fun onChatFail() {
        llEmpty.visibility = View.VISIBLE
        rvChat.visibility = View.GONE
    }

    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = (mcontext!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)!!

        // Every running service the platform reports is checked, and the comparison uses the fully
        // qualified class name.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Each resume rebuilds the adapter from stored partners, even when online, and a later
        // onChatSuccess replaces it with the fetched list.
        loadChats()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A chat list that answers later finds no view to fill.
        if (::chatPresenter.isInitialized) chatPresenter.vChatView = null
        // This closes the instance opened in initUI; a new one is opened only when the view is
        // created again.
        realm!!.close()
    }

}
