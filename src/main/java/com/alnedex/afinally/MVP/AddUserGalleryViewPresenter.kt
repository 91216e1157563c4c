/*
 * Uploads a list of multipart parts with a user id and a profile-picture flag through
 * ApiServices.getUserGal, then reports the outcome to an AddUserGalleryView. callUserGallery shows
 * the progress bar, builds a Retrofit client and enqueues the request, and Retrofit then calls
 * back onResponse or onFailure. Each outcome goes through one of three private helpers, which hide
 * the progress bar before passing on a success, fail or error result. Every view call is skipped
 * while the view reference is null, so setting it to null silences all updates.
 */
package com.alnedex.afinally.MVP

import android.util.Log

import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserGallery

import java.util.concurrent.TimeUnit

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AddUserGalleryViewPresenter(
    var vUserGalleryView: AddUserGalleryView? = null, internal var user_id: RequestBody, var body: List<MultipartBody.Part>, internal var is_profile_pic: RequestBody) {

    fun callUserGallery() {

        if (vUserGalleryView != null) {
            vUserGalleryView!!.showUserGalleryViewProgressBar()
        }

        // A fresh client and Retrofit instance are built on every call, each with 120-second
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
        val userGal = requestInterface.getUserGal(user_id, body, is_profile_pic)
        try {
            userGal.enqueue(object : Callback<UserGallery> {
                override fun onResponse(call: Call<UserGallery>, response: Response<UserGallery>) {

                    try {
                        // A null body, or any exception while reading its fields, lands in the
                        // catch below and is reported through onError, not onFail.
                        val success = response.body().success
                        val message = response.body().message

                        // Only a success value of "1" counts as success; "0" or any other text
                        // sends the server's message to onFail.
                        if ("1".equals(success, ignoreCase = true)) {
                            onSuccess(success, message)
                        } else {

                            onFail(message)
                        }


                    } catch (e: Exception) {
                        onError()
                    }

                }

                override fun onFailure(call: Call<UserGallery>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()

                }
            })
        } catch (e: Exception) {
        }

    }


    private fun onSuccess(success: String, message: String) {

        if (vUserGalleryView != null) {
            vUserGalleryView!!.hideUserGalleryViewProgressBar()
            vUserGalleryView!!.onUserGalleryViewSuccess(success, message)
        }
    }

    private fun onError() {

        if (vUserGalleryView != null) {
            vUserGalleryView!!.hideUserGalleryViewProgressBar()
            vUserGalleryView!!.onUserGalleryViewError()
        }
    }


    private fun onFail(message: String) {

        if (vUserGalleryView != null) {
            vUserGalleryView!!.hideUserGalleryViewProgressBar()
            vUserGalleryView!!.onUserGalleryViewFail(message)
        }
    }
}
