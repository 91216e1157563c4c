package com.alnedex.afinally.MessageServer

import io.realm.RealmObject

/**
 * One chat message kept in Realm. partnerUser is the partner's user id (the part of the
 * partner's jid before "@"), chatDate the time in milliseconds the messages are sorted by.
 */
open class ChatInformation : RealmObject() {
    var partnerUser: String = ""
    var chatDate: Long = 0
    var chatMessage: String = ""
    // True for a message this user sent, false for one received from the partner.
    var isSent: Boolean = false
}
