/*
 * Callbacks that ChatPresenter uses to drive a progress bar and deliver chat partner results.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.ChatDetails
import java.util.ArrayList

interface ChatView {

    fun showChatProgressBar()

    fun hideChatProgressBar()

    fun onChatSuccess(chatdetails: ArrayList<ChatDetails>)

    fun onChatFail()
}
