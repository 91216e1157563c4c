/*
 * Registers a Facebook-authenticated user by sending device id, FCM id, email and Facebook id to
 * the server, then reports the result to an attached AddUserFbDetailsView. callUserFbDetails shows
 * the progress bar, builds a Retrofit client with 120-second timeouts and enqueues
 * getUserFbDetails. The callback parses the body and chooses onSuccess, onFail or onError. Each of
 * these hides the progress bar before notifying the view, and does nothing when
 * vAddUserFbDetailsView is null.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.AddUserFbDetails
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AddUserFbDetailPresenter(internal var vAddUserFbDetailsView: AddUserFbDetailsView? = null, internal var device_id: String, internal var fcm_id: String, internal var email_id: String, internal var facebook_id: String) {


    fun callUserFbDetails() {
        if (vAddUserFbDetailsView != null) {
            vAddUserFbDetailsView!!.showUserFbProgressBar()
        }
        val client = OkHttpClient()
        val call = Retrofit.Builder().baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        client.newBuilder()
                                .connectTimeout(120, TimeUnit.SECONDS)
                                .readTimeout(120, TimeUnit.SECONDS)
                                .writeTimeout(120, TimeUnit.SECONDS)
                                .build()).build().create(ApiServices::class.java).getUserFbDetails(device_id, fcm_id, email_id, facebook_id)
        try {
            // enqueue does not block; the result is delivered later to onResponse or onFailure
            // below.
            call.enqueue(object : Callback<AddUserFbDetails> {
                override fun onResponse(call: Call<AddUserFbDetails>, response: Response<AddUserFbDetails>) {
                    try {
                        // A null body, as Retrofit returns for non-2xx status codes, makes this !!
                        // throw, and the catch maps it to onError.
                        val success = response.body()!!.success
                        val userId = response.body()!!.userId
                        val is_user_new = response.body()!!.is_user_new
                        val message = response.body()!!.message
                        var registration_step = response.body()!!.registration_step
                        // When the server omits registration_step it becomes "1", so the view is
                        // always given a step value on success.
                        if (registration_step == null) {
                            registration_step = "1"
                        }
                        // Success requires the flag "1", compared without case; a reply with "0"
                        // instead shows the server message via onFail.
                        if ("1".equals(success, ignoreCase = true)) {
                            onSuccess(success, userId, is_user_new, message, registration_step)
                        } else {
                            onFail(message)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Connection problems and timeouts arrive here; the view only learns that an error
                // occurred, not its cause.
                override fun onFailure(call: Call<AddUserFbDetails>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (ignored: Exception) {
        }

    }

    /**
     * The progress bar is hidden before the success data is passed on, so the view stops loading
     * before it acts on the result.
     */
    private fun onSuccess(success: String, userId: String, is_user_new: String, message: String, registration_step: String) {
        if (vAddUserFbDetailsView != null) {
            vAddUserFbDetailsView!!.hideUserFbProgressBar()
            vAddUserFbDetailsView!!.onUserFbSuccess(success, userId, is_user_new, message, registration_step)
        }
    }

    private fun onError() {
        if (vAddUserFbDetailsView != null) {
            vAddUserFbDetailsView!!.hideUserFbProgressBar()
            vAddUserFbDetailsView!!.onUserFbError()
        }
    }

    private fun onFail(message: String) {
        if (vAddUserFbDetailsView != null) {
            vAddUserFbDetailsView!!.hideUserFbProgressBar()
            vAddUserFbDetailsView!!.onUserFbFail(message)
        }
    }
}
