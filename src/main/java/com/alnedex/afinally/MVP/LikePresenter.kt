/*
 * Sends a like from one user to a partner and passes the server's answer to an optional view.
 * callUserLike shows the progress bar, builds a Retrofit client with 120-second timeouts and
 * enqueues the request. The callback hands the server's success flag and message to onSuccess or
 * onFail, or calls onError. Each of these helpers hides the progress bar before it notifies the
 * view.
 */
package com.alnedex.afinally.MVP

import android.util.Log

import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.Like

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LikePresenter(internal var vlike: LikeView? = null, internal var user_id: String,internal var partner_id: String) {

    fun callUserLike() {
        vlike?.showLikeViewProgressBar()

        //Creating an object of our api interface
        val client = OkHttpClient()
        val api_services = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        client.newBuilder().connectTimeout(120, TimeUnit.SECONDS)
                                .readTimeout(120, TimeUnit.SECONDS)
                                .writeTimeout(120, TimeUnit.SECONDS).build())
                .build().create(ApiServices::class.java)

        val call = api_services.getlike(user_id, partner_id)
        Log.e("like_uid", user_id)
        Log.e("like_pid", partner_id)
        try {
            call.enqueue(object : Callback<Like> {
                override fun onResponse(call: Call<Like>, response: Response<Like>) {
                    Log.e("onResponse", response.body()?.success ?: "")
                    try {
                        // Both fields are read through !!, so a missing body throws, and the catch
                        // reports onError instead of onFail.
                        val success = response.body()!!.success
                        val message = response.body()!!.message
                        // Only a flag equal to "1" counts as success. The server message is passed
                        // on unchanged on both the success and the fail path, so the view decides
                        // what text to show.
                        if ("1".equals(success, true)) {

                            onSuccess(success,message)
                        } else {
                            onFail(message)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // A transport failure brings no server message, so the view gets only the error
                // callback with no arguments.
                override fun onFailure(call: Call<Like>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {

        }

    }



    private fun onSuccess(success: String,message: String) {
        vlike?.hideLikeViewProgressBar()
        vlike?.onLikeViewSuccess(success,message)

    }

    private fun onError() {
        vlike?.hideLikeViewProgressBar()
        vlike?.onLikeViewError()
    }

    private fun onFail(message: String) {
        vlike?.hideLikeViewProgressBar()
        vlike?.onLikeViewFail(message)
    }
}
