/*
 * Loads the user's chat partners from the server and hands the list to a ChatView. callChatDetails
 * shows the progress bar, builds a Retrofit client with 120-second timeouts, and enqueues getChat
 * for userId. The callback calls onSuccess only when success is "1" and the list is non-empty, and
 * onFail otherwise; both hide the progress bar first.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.ChatDetails
import com.alnedex.afinally.Model.ChatPartnersData
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ChatPresenter(internal var vChatView: ChatView? = null, internal var userId: String) {

    fun callChatDetails() {
        if (vChatView != null) {
            vChatView!!.showChatProgressBar()
        }
        val client = OkHttpClient()
        val mRetrofit = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.newBuilder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).build())
                .build()

        val service = mRetrofit.create(ApiServices::class.java)

        val call = service.getChat(userId)
        try {
            call.enqueue(object : Callback<ChatPartnersData> {
                override fun onResponse(call: Call<ChatPartnersData>, response: Response<ChatPartnersData>) {
                    // The safe call makes a missing body yield null, so "1".equals(null) is false
                    // and control falls to onFail; the match ignores case.
                    if ("1".equals(response.body()?.getsuccess(), ignoreCase = true)) {
                        val chatdetailsArraylist = response.body().getChatPartnersData()
                        // An empty list is reported as onFail, so the view sees no difference
                        // between having no partners and a failed request.
                        if (!chatdetailsArraylist.isEmpty()) {
                            onSuccess(chatdetailsArraylist)

                        } else {
                            onFail()
                        }


                    } else {

                        onFail()
                    }
                }

                // Transport failures also go to onFail.
                override fun onFailure(call: Call<ChatPartnersData>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onFail()
                }
            })
        } catch (e: Exception) {
        }

    }

    private fun onSuccess(chatdetails: ArrayList<ChatDetails>) {
        if (vChatView != null){
            vChatView!!.hideChatProgressBar()
            vChatView!!.onChatSuccess(chatdetails)
        }
    }

    private fun onFail() {
        if (vChatView != null)
        {
            vChatView!!.hideChatProgressBar()
            vChatView!!.onChatFail()
        }

    }

}
