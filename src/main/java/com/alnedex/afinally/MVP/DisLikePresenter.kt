/*
 * Sends a dislike from user_id toward partner_id through getDislike and reports the result to a
 * DisLikeView. callUserDisLike shows the progress bar, builds a Retrofit client with 120-second
 * timeouts, logs both ids and enqueues the request. The callback then routes to onSuccess, onFail
 * or onError, and each hides the progress bar before calling the matching view method. If the view
 * is null when the result arrives nothing is shown, though the request has still been sent.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DisLike
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DisLikePresenter(internal var vDislike: DisLikeView? = null, internal var user_id: String, internal var partner_id: String) {

    fun callUserDisLike() {

        vDislike?.showDisLikeViewProgressBar()

        //set Timeout For API
        val okClient = OkHttpClient()
        val okClientBuilder = okClient.newBuilder()
        okClientBuilder.connectTimeout(120, TimeUnit.SECONDS)
        okClientBuilder.readTimeout(120, TimeUnit.SECONDS)
        okClientBuilder.writeTimeout(120, TimeUnit.SECONDS)
        val client = okClientBuilder.build()

        //Setup Retrofit to User API Services
        val apiService = Retrofit.Builder()
            .baseUrl(CommonUtilities.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(ApiServices::class.java)
        val callDislike = apiService.getDislike(
            user_id,
            partner_id
        )

        Log.e("dislike_uid", user_id)
        Log.e("dislike_pid", partner_id)

        try {
            callDislike.enqueue(object : Callback<DisLike> {
                override fun onResponse(call: Call<DisLike>, response: Response<DisLike>) {
                    try {
                        // A null body, as Retrofit returns for non-2xx responses, makes the !!
                        // throw, and the catch below turns it into onError.
                        val success = response.body()!!.success
                        val message = response.body()!!.message

                        // A success value of "1" in any letter case goes to onSuccess; any other
                        // value, for example "0", passes the server's message to onFail.
                        if ("1".equals(success, ignoreCase = true)) {
                            onSuccess(success, message)
                        } else {
                            onFail(message)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Called for network-level failures with no HTTP response, so the view gets the
                // generic error rather than a server message.
                override fun onFailure(call: Call<DisLike>, t: Throwable) {
                    Log.e("onFailure", t.toString() + "")
                    onError()
                }
            })
        } catch (e: Exception) {
        }

    }

    /**
     * This helper and the two below all hide the progress bar, pairing with the show at the start
     * of callUserDisLike.
     */
    private fun onSuccess(success: String, message: String) {
        vDislike?.let {
            it.hideDisLikeViewProgressBar()
            it.onDisLikeViewSuccess(success, message)
        }
    }

    private fun onFail(message: String) {
        vDislike?.let {
            it.hideDisLikeViewProgressBar()
            it.onDisLikeViewFail(message)
        }
    }


    private fun onError() {
        vDislike?.let {
            it.hideDisLikeViewProgressBar()
            it.onDisLikeViewError()
        }
    }

}
