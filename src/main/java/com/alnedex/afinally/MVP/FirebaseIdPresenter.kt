/*
 * Uploads a user's Firebase token to the server through saveFirebaseToken, with no view attached.
 * callSaveFirebaseToken builds a client with 120-second timeouts and enqueues the request. The
 * response is parsed and routed to onSuccess, onFail or onError like in the other presenters, but
 * those three have empty bodies, so the outcome is dropped and only a transport failure leaves a
 * trace, in the log.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.FirebaseIdDetail
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FirebaseIdPresenter(internal var user_id: String, internal var token: String) {

    fun callSaveFirebaseToken() {

        if (token == null) {
            return
        }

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

        // Nothing here remembers an earlier save, so each call sends the token again.
        val call = apiService.saveFirebaseToken(user_id, token)

        try {
            call.enqueue(object : Callback<FirebaseIdDetail> {
                override fun onResponse(
                    call: Call<FirebaseIdDetail>,
                    response: Response<FirebaseIdDetail>
                ) {
                    try {
                        // A null body, as Retrofit returns for non-2xx responses, throws on the !!
                        // and ends in onError, which does nothing.
                        val success = response.body()!!.success
                        val message = response.body()!!.message

                        // "1" in any letter case is success; any other value goes to onFail, also
                        // empty.
                        if ("1".equals(success, ignoreCase = true)) {
                            onSuccess(success, message)
                        } else {
                            onFail(message)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                override fun onFailure(call: Call<FirebaseIdDetail>, t: Throwable) {
                    Log.e("onFailure", t.toString() + "")
                    onError()
                }
            })
        } catch (e: Exception) {
        }

    }

    /**
     * Empty, like onFail and onSuccess below, so callers cannot learn whether the token was
     * stored.
     */
    private fun onError() {}

    private fun onFail(message: String) {}

    private fun onSuccess(success: String, message: String) {}


}
