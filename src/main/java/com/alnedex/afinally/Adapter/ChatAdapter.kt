/*
 * Lists chat partners in a RecyclerView, and shows a single placeholder row when the list is
 * empty. For each partner, a bound row shows the name and time from ChatDetails. It reads the
 * latest stored message with that partner from Realm and loads the profile image with Picasso.
 * Tapping the row opens ChatActivity with the partner's ids. getItemCount and getItemViewType
 * together turn an empty list into one EmptyView item, which onBindViewHolder leaves unbound.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.MessageServer.ChatActivity
import com.alnedex.afinally.MessageServer.ChatInformation
import com.alnedex.afinally.Model.ChatDetails
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

import io.realm.Realm

import java.util.ArrayList

class ChatAdapter(var mContext: Context, var mchat: ArrayList<ChatDetails>) : RecyclerView.Adapter<ChatAdapter.CardViewHolder>() {

    private val context: Context
        get() = mContext
    /**
     * View type for the placeholder row; normal rows get the default type 0 from
     * super.getItemViewType.
     */
    private val EmptyView = 1

    class CardViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var mcontext: Context? = null
        val view: View = v
        internal var ivUser: ImageView
        internal var tvName: TextView
        internal var tvLastMessage: TextView
        internal var tvTime: TextView
        var realm: Realm? = null

        /**
         * Each holder initialises Realm and opens its own default instance, which onBindViewHolder
         * then queries for this row.
         */
        init {
            ivUser = v.findViewById(R.id.ivUser) as ImageView
            tvName = v.findViewById(R.id.tvName) as TextView
            tvLastMessage = v.findViewById(R.id.tvLastMessage) as TextView
            tvTime = v.findViewById(R.id.tvTime) as TextView
            Realm.init(v.context)
            realm = Realm.getDefaultInstance()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ChatAdapter.CardViewHolder {

        val view: View
        if (viewType == EmptyView) {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.fragment_chat_empty_view, viewGroup, false)
        } else {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_chat, viewGroup, false)
        }
        return CardViewHolder(view)
    }

    override fun onBindViewHolder(cardViewHolder: ChatAdapter.CardViewHolder, position: Int) {

        // An empty list still reports one item, so this is called for the placeholder at position
        // 0; the guard leaves it untouched.
        if (mchat.size > 0) {
            val mChat = mchat.get(position)
            val name = mChat.name
            val lastMessageTime = mChat.LastMessageTime
            cardViewHolder.tvName.setText(name)
            cardViewHolder.tvTime.setText(lastMessageTime)

            val realm = cardViewHolder.realm

            // Messages with this partner are sorted ascending by chatDate, so last() is the
            // newest; with no messages the text stays empty.
            val results = realm!!.where(ChatInformation::class.java).equalTo("partnerUser", mChat.id).findAllSorted("chatDate")
            results.load()
            var lastMessage = ""
            if (results.size > 0) {
                val chatInformation = results.last()
                lastMessage = chatInformation.chatMessage
            }
            cardViewHolder.tvLastMessage.setText(lastMessage)

            // Spaces in the stored image name are percent-encoded, e.g. "my photo.jpg" becomes
            // "my%20photo.jpg", before being appended to the base URL.
            val imageUrl = (CommonUtilities.IMAGE_BASE_URL_NEW + mChat.profileImage).replace(" ".toRegex(), "%20")
            Picasso.with(mContext).load(imageUrl).placeholder(R.drawable.user_image).into(cardViewHolder.ivUser)

            val view = cardViewHolder.view
            view.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {

                    val intent = Intent(mContext, ChatActivity::class.java)
                    // The contact JID is the partner id joined to the XMPP host string, e.g. id 42
                    // and host H give "42@H"; the plain id and name go along as well.
                    intent.putExtra("EXTRA_CONTACT_JID", mChat.id + "@" + mContext.resources.getString(R.string.XMPP_SERVER_HOST))
                    intent.putExtra("PARTNER_JID", mChat.id )
                    intent.putExtra("PARTNER_NAME", mChat.name)
                    mContext.startActivity(intent)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        // The value 1 of EmptyView doubles as the count here, so an empty list yields exactly one
        // placeholder item.
        return if (mchat.isEmpty()) EmptyView else mchat.size
    }

    override fun getItemViewType(position: Int): Int {
        if (mchat.isEmpty()) return EmptyView
        return super.getItemViewType(position)
    }
}
