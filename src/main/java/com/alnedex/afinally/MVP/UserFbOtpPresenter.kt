/*
 * Sends a user id and mobile number to the server and reports the outcome to a UserFbOtpView.
 * callUserFbOtp shows the view's progress bar, builds a Retrofit client with 120-second timeouts
 * and enqueues the getFbOtp request. The callback picks onSuccess, onFail or onError, and each
 * hides the progress bar before passing the result on. When the view is null the request is still
 * sent, but nothing is reported.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.OtpFbDetails
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UserFbOtpPresenter (internal var vUserFbOtpView: UserFbOtpView? = null,
                          internal var user_id:String,
                          internal var mobile_number:String) {

    fun callUserFbOtp() {

        if (this.vUserFbOtpView != null) {
            vUserFbOtpView!!.showUserFbOtpProgressBar()
        }

        // A new client and Retrofit instance are built on every call. Nothing is kept between
        // calls.
        val client = OkHttpClient()

        /**
         * Send the user id and mobile number to the Api.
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

        val fbOtp = service.getFbOtp(
            user_id,
            mobile_number
        )

        try {

            // enqueue returns at once, so callUserFbOtp finishes before the view hears anything.
            // The result arrives later through this callback.
            fbOtp.enqueue(object : Callback<OtpFbDetails> {
                override fun onResponse(call: Call<OtpFbDetails>, response: Response<OtpFbDetails>) {

                    try {
                        // body() is null for a non-2xx reply, so the !! throws and the catch below
                        // turns it into onError.
                        val success = response.body()!!.success
                        val message = response.body()!!.message


                        // Only "1" counts as success. Any other value, such as "0", goes to onFail
                        // with the server's message.
                        if ("1".equals(success, ignoreCase = true))//When status is '1'

                         {
                            this@UserFbOtpPresenter.onSuccess(success, message)
                        } else {
                            this@UserFbOtpPresenter.onFail(message)
                        }
                    }
                    catch (e: Exception) {


                        this@UserFbOtpPresenter.onError()
                    }

                }

                // Network errors and the 120-second timeouts land here. They are logged, then
                // reported as a plain error.
                override fun onFailure(call: Call<OtpFbDetails>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }

            })
        } catch (e: Exception) {
        }

    }

    private fun onSuccess(success: String, message: String) {
        if (vUserFbOtpView != null) {

            vUserFbOtpView!!.hideUserFbOtpProgressBar()

            vUserFbOtpView!!.onUserFbOtpSuccess(success, message)
        }
    }

    /**
     * The view gets no detail of the cause; only onFailure logs it.
     */
    private fun onError() {
        if (vUserFbOtpView != null) {

            vUserFbOtpView!!.hideUserFbOtpProgressBar()
            vUserFbOtpView!!.onUserFbOtpError()

        }
    }

    private fun onFail(message: String) {
        if (vUserFbOtpView != null) {
            vUserFbOtpView!!.hideUserFbOtpProgressBar()
            vUserFbOtpView!!.onUserFbOtpFail(message)
        }
    }
}
