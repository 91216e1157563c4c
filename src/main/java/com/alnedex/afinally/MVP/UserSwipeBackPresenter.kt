/*
 * Requests a list of DatingMatchDetails for a user id and coordinates via ApiServices.getSwipeBack
 * and reports the result to an optional UserSwipeBackView. callUserSwipeBackDetails shows the
 * progress bar and enqueues the request. Its callback then calls one of onSuccess, onError or
 * onFail, and each of these hides the progress bar before notifying the view. With a null view,
 * nothing is notified.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DatingMatchDetails
import com.alnedex.afinally.Model.PartnersData
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Because the view is a nullable var, clearing it before the response arrives silences all
 * callbacks.
 */
class UserSwipeBackPresenter(internal var vUserSwipeBackView: UserSwipeBackView? = null, internal var user_id: String, internal var user_lat: Double, var user_lon: Double) {

    fun callUserSwipeBackDetails() {

        if (vUserSwipeBackView != null) {
            vUserSwipeBackView!!.showUserSwipeBackProgressBar()
        }

        // A new client and Retrofit instance are built on every call, with 120-second connect,
        // read and write timeouts.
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

        val apiService = retrofit.create(ApiServices::class.java)
        val call = apiService.getSwipeBack(user_id, user_lat, user_lon)

        try {
            call.enqueue(object : Callback<PartnersData> {

                override fun onResponse(call: Call<PartnersData>, response: Response<PartnersData>) {
                    var partners = ArrayList<DatingMatchDetails>()

                    try {
                        // A null body throws here and lands in the catch below, so it is treated
                        // as an error rather than a fail.
                        var success: String = response.body()!!.getsuccess()
                        Log.e("snew", success)

                        // Only a success value of "1" counts as success; any other value, e.g.
                        // "0", goes to onFail.
                        if ("1".equals(success, ignoreCase = true)) {
                            partners = response.body()!!.getPartnersData()
                            // A successful response with an empty list is reported as an error,
                            // not a success.
                            if (!partners.isEmpty()) {
                                onSuccess(partners)
                            } else {
                                onError()
                            }
                        } else {

                            onFail()
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Network or conversion failures share the onError path with empty and unreadable
                // responses.
                override fun onFailure(call: Call<PartnersData>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {
        }

    }


    private fun onSuccess(matchdetails: ArrayList<DatingMatchDetails>) {
        if (vUserSwipeBackView != null) {
            vUserSwipeBackView!!.hideUserSwipeBackProgressBar()
            vUserSwipeBackView!!.onUserSwipeBackSuccess(matchdetails)
        }
    }

    private fun onError() {
        if (vUserSwipeBackView != null) {
            vUserSwipeBackView!!.hideUserSwipeBackProgressBar()
            vUserSwipeBackView!!.onUserSwipeBackError()
        }
    }

    private fun onFail() {
        if (vUserSwipeBackView != null) {
            vUserSwipeBackView!!.hideUserSwipeBackProgressBar()
            vUserSwipeBackView!!.onUserSwipeBackFail()
        }
    }
}
