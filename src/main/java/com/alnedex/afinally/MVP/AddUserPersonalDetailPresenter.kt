/*
 * Posts a user's sex, sexual identity, dating interest and marital status for a user id through
 * ApiServices.getUserPersonalDetails and reports the outcome to a UserPersonalDetailView.
 * callUserPersonalDetails shows progress, builds a client, logs three of the fields and enqueues
 * the call. Retrofit's onResponse or onFailure then reaches onSuccess, onFail or onError. Each of
 * these hides the progress bar first and does nothing while the view reference is null.
 */
package com.alnedex.afinally.MVP

import android.util.Log

import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserPersonalDetail

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AddUserPersonalDetailPresenter(internal var vPersonalDetailsView: UserPersonalDetailView? = null, internal var user_id: String, internal var sex: String, internal var sexual_identity: String, internal var dating_interest: String, internal var marital_status: String) {

    fun callUserPersonalDetails() {

        if (vPersonalDetailsView != null) {
            vPersonalDetailsView!!.showUserPersonalProgressBar()
        }

        // A new client and Retrofit instance are built on every call, each with 120-second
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
        val userPersonalDetails = requestInterface.getUserPersonalDetails(user_id, sex, sexual_identity, dating_interest, marital_status)
        // Logs three of the submitted fields at error level, each under its own tag, before the
        // request is sent.
        Log.e("marital_status", marital_status)
        Log.e("sexual_identity", sexual_identity)
        Log.e("sex", sex)
        try {
            userPersonalDetails.enqueue(object : Callback<UserPersonalDetail> {
                override fun onResponse(call: Call<UserPersonalDetail>, response: Response<UserPersonalDetail>) {

                    try {
                        val success = response.body().success
                        val message = response.body().message

                        // Only "1" counts as success. On any other value, onFail is given the
                        // success field itself, so the view's fail callback receives that code,
                        // for example "0", rather than the message.
                        if ("1".equals(success, ignoreCase = true)) {
                            onSuccess(success, message)
                        } else {

                            onFail(success)
                        }


                    } catch (e: Exception) {
                        // A null body, or an error while reading it, is reported through onError.
                        onError()
                    }

                }

                override fun onFailure(call: Call<UserPersonalDetail>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()

                }
            })
        } catch (e: Exception) {
        }

    }


    private fun onSuccess(success: String, message: String) {

        if (vPersonalDetailsView != null) {
            vPersonalDetailsView!!.hideUserPersonalProgressBar()
            vPersonalDetailsView!!.onUserPersonalSuccess(success, message)
        }
    }

    private fun onError() {

        if (vPersonalDetailsView != null) {
            vPersonalDetailsView!!.hideUserPersonalProgressBar()
            vPersonalDetailsView!!.onUserPersonalError()
        }
    }


    private fun onFail(success: String) {

        if (vPersonalDetailsView != null) {
            vPersonalDetailsView!!.hideUserPersonalProgressBar()
            vPersonalDetailsView!!.onUserPersonalFail(success)
        }
    }
}
