/*
 * Posts a user's profile fields to the server and reports the reply to a UserLifeView.
 * callUserLife shows the progress bar, builds a client with 120-second connect, read and write
 * timeouts, and enqueues getUserLifeDetails. The asynchronous callback then decides the outcome. A
 * status of "1" goes to onSuccess, any other status goes to onFail, and a missing body, a thrown
 * exception or a transport failure goes to onError. Each outcome hides the progress bar first and
 * does nothing if the view is null.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserLife
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The seven string fields are passed to getUserLifeDetails in this declared order, user_id through
 * loginwith.
 */
class UserLifePresenter  ( internal var vUserLife: UserLifeView? = null,
                           internal var user_id: String,
                           internal var birth_date: String,
                           internal var email_id: String,
                           internal var city_id: String,
                           internal var profession: String,
                           internal var distance: String,
                           internal var loginwith: String ) {

    fun callUserLife() {

        if (this.vUserLife != null) {
            vUserLife!!.showUseLifeProgressBar()
        }

        // Built afresh on each call; no client is reused.
        val client = OkHttpClient()

        /**
         * Send the user details to the Api.
         */

        val retrofit = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.newBuilder().connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS).build()
                )
                .build()

        val service = retrofit.create(ApiServices::class.java)

        val userLifeDetails = service.getUserLifeDetails(
            user_id,
            birth_date,
            email_id,
            city_id,
            profession,
            distance,
            loginwith
        )

        try {

            // The outer try only guards enqueue itself. Exceptions raised later inside the
            // callback are caught by the inner try.
            userLifeDetails.enqueue(object : Callback<UserLife> {
                override fun onResponse(call: Call<UserLife>, response: Response<UserLife>) {

                    try {
                        // A null body makes the !! throw, which routes to onError rather than
                        // onFail.
                        val success = response.body()!!.success
                        val message = response.body()!!.message


                        // The status is compared ignoring case, so only "1" reaches onSuccess. For
                        // example "0" calls onFail(message).
                        if ("1".equals(success, ignoreCase = true))//When status is '1'

                         {
                            this@UserLifePresenter.onSuccess(success, message)
                        } else {
                            this@UserLifePresenter.onFail(message)
                        }
                    }
                    catch (e: Exception) {


                        this@UserLifePresenter.onError()
                    }

                }

                // Called for timeouts or an unreachable server. The throwable is logged and the
                // view sees only onUserLifeError.
                override fun onFailure(call: Call<UserLife>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()                }

            })
        } catch (e: Exception) {
        }

    }

    /**
     * Hides the progress bar before handing over the result, the same order as onFail and onError.
     */
    private fun onSuccess(success: String, message: String) {
        if (vUserLife != null) {

            vUserLife!!.hideUserLifeProgressBar()

            vUserLife!!.onUserLifeSuccess(success, message)
        }
    }

    private fun onError() {
        if (vUserLife != null) {

            vUserLife!!.hideUserLifeProgressBar()
            vUserLife!!.onUserLifeError()

        }
    }

    private fun onFail(message: String) {
        if (vUserLife != null) {
            vUserLife!!.hideUserLifeProgressBar()
            vUserLife!!.onUserLifeFail(message)
        }
    }
}
