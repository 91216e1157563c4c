package com.alnedex.afinally.MessageServer

import io.realm.RealmObject

/**
 * A chat partner kept in Realm, so the chat list can be shown without internet.
 */
open class ChatPartners : RealmObject() {
    var userId: String = ""
    var userName: String = ""
    var userImage: String = ""
}
