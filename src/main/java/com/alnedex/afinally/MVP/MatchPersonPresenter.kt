/*
 * Loads the match persons near a latitude and longitude for one user and reports them to an
 * optional view. getAllMatch shows the progress bar, builds a Retrofit client with 120-second
 * timeouts and enqueues the request with the stored user id and coordinates. The callback sends
 * the result to onSuccess, onFail or onError. Each helper hides the progress bar before it calls
 * the view.
 */
package com.alnedex.afinally.MVP

import android.util.Log

import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.MatchPerson
import com.alnedex.afinally.Model.PartnersMapData

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Presenter that loads the matching persons near the user's location.
 */
class MatchPersonPresenter(internal var vMatchView: MatchPersonsView? = null, internal var userid: String, internal var user_lat: Double, var user_lon: Double) {

    fun getAllMatch() {
        vMatchView?.showProgressBar()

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

        // The coordinates are read from the fields when this runs, so changing user_lat or
        // user_lon before calling getAllMatch changes the query.
        val call = api_services.getDatingMatchNearBy(userid, user_lat, user_lon)

        try {
            call.enqueue(object : Callback<PartnersMapData> {
                override fun onResponse(call: Call<PartnersMapData>,
                                        response: Response<PartnersMapData>) {
                    try {
                        // A missing body makes the !! throw, and the catch reports onError. Any
                        // flag other than "1", such as "0", leads to onFail.
                        if ("1".equals(response.body()!!.getsuccess(), true)) {

                            val users = response.body()!!.getPartnersMapData()
                            // An empty result is treated as an error, so the view never receives
                            // an empty list through onSuccess.
                            if (!users.isEmpty()) {
                                onSuccess(users)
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

                // Reached when no response could be obtained or parsed. The throwable is logged
                // and the view gets the error callback.
                override fun onFailure(call: Call<PartnersMapData>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {

        }

    }

    private fun onSuccess(users: ArrayList<MatchPerson>) {
        vMatchView?.hideProgressBar()
        vMatchView?.onSuccess(users)

    }

    private fun onError() {
        vMatchView?.hideProgressBar()
        vMatchView?.onError()
    }

    private fun onFail() {
        vMatchView?.hideProgressBar()
        vMatchView?.onFail()
    }
}
