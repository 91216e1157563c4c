/*
 * Wraps a list of ChatDetails together with a success string, exposed through explicit getter and
 * setter functions.
 */
package com.alnedex.afinally.Model

class ChatPartnersData {

    /**
     * lateinit: reading it before any setter runs throws UninitializedPropertyAccessException.
     */
    internal lateinit var ChatPartnersData: ArrayList<ChatDetails>
    var success : String = ""

    /**
     * Despite sharing the class name, this is an ordinary setter, not a constructor.
     */
    fun ChatPartnersData(ChatPartnersData: ArrayList<ChatDetails>) {
        this.ChatPartnersData = ChatPartnersData
    }

    fun getChatPartnersData(): ArrayList<ChatDetails> {
        return ChatPartnersData
    }

    fun setChatPartnersData(ChatPartnersData: ArrayList<ChatDetails>) {
        this.ChatPartnersData = ChatPartnersData
    }

    fun getsuccess(): String {
        return success
    }

    fun setsuccess(success: String) {
        this.success = success
    }
}
