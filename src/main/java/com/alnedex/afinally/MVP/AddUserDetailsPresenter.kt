/*
 * Registers a device with its FCM id and mobile number on the server and forwards the user id,
 * new-user flag, message and registration step to an attached AddUserDetailsView. callUserDetails
 * shows the progress bar, builds a Retrofit client with 120-second connect, read and write
 * timeouts, and enqueues getUserDetails. The response callback routes to onSuccess, onFail or
 * onError. Each of these hides the progress bar before calling the matching view method, and
 * nothing reaches the view while vAddUserDetailsView is null.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.AddUserDetails
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AddUserDetailsPresenter(internal var vAddUserDetailsView: AddUserDetailsView? = null, internal var device_id: String, internal var fcm_id: String, var mobile_number: String) {


    fun callUserDetails() {
        if (vAddUserDetailsView != null) {
            vAddUserDetailsView!!.showUsreProgressBar()
        }
        val client = OkHttpClient()
        val call = Retrofit.Builder().baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        client.newBuilder()
                                .connectTimeout(120, TimeUnit.SECONDS)
                                .readTimeout(120, TimeUnit.SECONDS)
                                .writeTimeout(120, TimeUnit.SECONDS)
                                .build()).build().create(ApiServices::class.java).getUserDetails(device_id, fcm_id, mobile_number)
        try {
            // The call is asynchronous: callUserDetails returns before any result, and the outcome
            // arrives only through this callback.
            call.enqueue(object : Callback<AddUserDetails> {
                override fun onResponse(call: Call<AddUserDetails>, response: Response<AddUserDetails>) {
                    try {
                        // body() is null for a non-2xx HTTP reply, so the !! throws and the catch
                        // sends the flow to onError.
                        val success = response.body()!!.success
                        val userId = response.body()!!.userId
                        val is_user_new = response.body()!!.is_user_new
                        val message = response.body()!!.message
                        var registration_step = response.body()!!.registration_step
                        // A missing registration step from the server defaults to "1", so on
                        // success the view is given a step value even when the server sends none.
                        if (registration_step == null) {
                            registration_step = "1"
                        }
                        // The success flag must equal "1" (case is ignored); any other value, such
                        // as "0", reports the server message through onFail.
                        if ("1".equals(success, ignoreCase = true)) {
                            onSuccess(success, userId, is_user_new, message, registration_step)
                        } else {
                            onFail(message)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Called on network failure or timeout, after which the view gets onUserError
                // without a message.
                override fun onFailure(call: Call<AddUserDetails>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (ignored: Exception) {
        }

    }

    /**
     * Hides the progress bar first so the view is not left in a loading state when it handles the
     * result.
     */
    private fun onSuccess(success: String, userId: String, is_user_new: String, message: String, registration_step: String) {
        if (vAddUserDetailsView != null) {
            vAddUserDetailsView!!.hideUserProgressBar()
            vAddUserDetailsView!!.onUserSuccess(success, userId, is_user_new, message, registration_step)
        }
    }

    private fun onError() {
        if (vAddUserDetailsView != null) {
            vAddUserDetailsView!!.hideUserProgressBar()
            vAddUserDetailsView!!.onUserError()
        }
    }

    private fun onFail(message: String) {
        if (vAddUserDetailsView != null) {
            vAddUserDetailsView!!.hideUserProgressBar()
            vAddUserDetailsView!!.onUserFail(message)
        }
    }
}
