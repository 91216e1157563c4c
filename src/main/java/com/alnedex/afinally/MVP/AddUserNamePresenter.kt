/*
 * Sends a user id, a user name, one multipart image part, an image URL field and a sign-up type
 * through ApiServices.getUserName, then reports the result to an AddUserNameView. callUserName
 * shows the progress bar, builds the client and enqueues the call. Retrofit's onResponse or
 * onFailure then routes to onSuccess, onFail or onError, and each of these hides the progress bar
 * before notifying the view. Nothing reaches the view while its reference is null.
 */
package com.alnedex.afinally.MVP

import android.util.Log

import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.AddUserName
import com.alnedex.afinally.SignUpActivity

import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AddUserNamePresenter(var vAddUserNameView: AddUserNameView? = null, internal var user_id: RequestBody, var user_name: RequestBody, var body: MultipartBody.Part, var user_image_fburl: RequestBody) {

    fun callUserName() {

        if (vAddUserNameView != null) {
            vAddUserNameView!!.showUserNameProgressBar()
        }

        // A new client and Retrofit instance are created on each call, each with 120-second
        // connect, read and write timeouts.
        val client = OkHttpClient()
        val retrofit = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.newBuilder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .build())
                .build()

        val requestInterface = retrofit.create<ApiServices>(ApiServices::class.java)
        // The sign-up type is read from SignUpActivity.SIGNUP_TYPE at the moment of the call and
        // wrapped as a text/plain part, so the request carries whatever value that field holds
        // then.
        val SignUpType = RequestBody.create(MediaType.parse("text/plain"), SignUpActivity.SIGNUP_TYPE)

        val userName = requestInterface.getUserName(user_id, user_name, body, user_image_fburl, SignUpType)
        try {
            userName.enqueue(object : Callback<AddUserName> {
                override fun onResponse(call: Call<AddUserName>, response: Response<AddUserName>) {

                    try {
                        val success = response.body().success
                        val message = response.body().message

                        // Only "1" counts as success; any other value, for example "0", sends the
                        // server's message to onFail.
                        if ("1".equals(success, ignoreCase = true)) {
                            onSuccess(success, message)
                        } else {

                            onFail(message)
                        }


                    } catch (e: Exception) {
                        // A null body, or a failure while reading its fields, is reported as an
                        // error rather than a fail.
                        onError()
                    }

                }

                override fun onFailure(call: Call<AddUserName>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()

                }
            })
        } catch (e: Exception) {
        }

    }


    private fun onSuccess(success: String, message: String) {

        if (vAddUserNameView != null) {
            vAddUserNameView!!.hideUserNameProgressBar()
            vAddUserNameView!!.onUserNameSuccess(success, message)
        }
    }

    private fun onError() {

        if (vAddUserNameView != null) {
            vAddUserNameView!!.hideUserNameProgressBar()
            vAddUserNameView!!.onUserNameError()
        }
    }


    private fun onFail(message: String) {

        if (vAddUserNameView != null) {
            vAddUserNameView!!.hideUserNameProgressBar()
            vAddUserNameView!!.onUserNameFail(message)
        }
    }
}
