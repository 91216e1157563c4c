/*
 * Sends a user's about-me text to the server and reports the outcome to an attached AboutView.
 * callAbout shows the view's progress bar, builds a Retrofit service with 120-second timeouts and
 * enqueues the getabout request. The callback then picks one of three private handlers. Each
 * handler hides the progress bar before passing the result on, and each does nothing while vAbout
 * is null.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.AboutDetail
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * vAbout is a nullable var, and every view call is guarded by a null check, so requests still
 * complete when no view is attached.
 */
class AboutPresenter(internal var vAbout: AboutView? = null, internal var user_id: String, internal var about_me: String) {

    fun callAbout() {
        if (vAbout != null) {
            vAbout!!.showAboutViewProgressBar()
        }
        val client = OkHttpClient()
        val call = Retrofit.Builder().baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        client.newBuilder()
                                .connectTimeout(120, TimeUnit.SECONDS)
                                .readTimeout(120, TimeUnit.SECONDS)
                                .writeTimeout(120, TimeUnit.SECONDS)
                                .build()).build().create(ApiServices::class.java).getabout(user_id, about_me)

        try {
            // enqueue returns at once; the request runs in the background and one of the two
            // callback methods below is invoked when it ends.
            call.enqueue(object : Callback<AboutDetail> {
                override fun onResponse(call: Call<AboutDetail>, response: Response<AboutDetail>) {
                    try {
                        // Retrofit gives a null body for a non-2xx reply, so the !! throws and the
                        // catch below turns that into onError.
                        val success = response.body()!!.success
                        val message = response.body()!!.message
                        // Only a success flag of "1" counts as success; for example "0" goes to
                        // onFail with the server's message.
                        if ("1".equals(success, ignoreCase = true)) {
                            onSuccess(success, message)
                        } else {
                            onFail(message)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Network errors and timeouts land here and reach the view as a generic error,
                // without any server message.
                override fun onFailure(call: Call<AboutDetail>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (ignored: Exception) {

        }

    }

    private fun onSuccess(success: String, message: String) {
        if (vAbout != null) {
            vAbout!!.hideAboutViewProgressBar()
            vAbout!!.onAboutViewSuccess(success, message)
        }
    }

    private fun onError() {
        if (vAbout != null) {
            vAbout!!.hideAboutViewProgressBar()
            vAbout!!.onAboutViewError()
        }
    }

    private fun onFail(message: String) {
        if (vAbout != null) {
            vAbout!!.hideAboutViewProgressBar()
            vAbout!!.onAboutViewFail(message)
        }
    }
}
