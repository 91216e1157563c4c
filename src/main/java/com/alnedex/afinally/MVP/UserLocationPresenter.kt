/*
 * Sends a user's latitude and longitude to the server and reports the reply to a UserLocationView.
 * callUserLocation shows the progress bar, builds a client with 120-second timeouts and enqueues
 * getUserlocation. The callback logs the returned fields. It then calls onSuccess when the status
 * is "1" and onFail for any other status. Exceptions, including a null body, and transport
 * failures go to onError. Every outcome hides the progress bar first and is skipped when the view
 * is null.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserLocationDetail
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * lat and lon stay Doubles and are passed to getUserlocation unconverted, after user_id.
 */
class UserLocationPresenter  (  internal var vUserLocation: UserLocationView? = null,
                               internal var user_id: String,
                               internal var lat: Double,
                               internal var lon:Double ) {

        fun callUserLocation() {

        if (this.vUserLocation != null) {
            vUserLocation!!.showUserLocationProgressBar()
        }

        // A fresh client per call, with no shared state between requests.
        val client = OkHttpClient()

        /**
         * Send the user location to the Api.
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

        val userlocation = service.getUserlocation(
            user_id, lat, lon
        )
         // Logs the coordinates at error level before the request is enqueued.
         Log.e("lat",lat.toString())
        Log.e("lon",lon.toString())

        try {

            // enqueue is asynchronous, so the method returns before any view callback runs.
            userlocation.enqueue(object : Callback<UserLocationDetail> {
                override fun onResponse(call: Call<UserLocationDetail>, response: Response<UserLocationDetail>) {

                    try {
                        // A null body throws at the !!, and the catch sends it to onError.
                        val success = response.body()!!.success
                        val message = response.body()!!.message

                        Log.e("success",response.body()!!.success)
                        Log.e("message",response.body()!!.message)


                        // Only "1" reaches onSuccess. Any other status, for example "0", calls
                        // onFail with the server message.
                        if ("1".equals(success, ignoreCase = true))//When status is '1'

                        {
                            this@UserLocationPresenter.onSuccess(success, message)
                        } else {
                            this@UserLocationPresenter.onFail(message)
                        }
                    }
                    catch (e: Exception) {


                        this@UserLocationPresenter.onError()
                    }

                }

                // Timeouts and connection failures are logged and reported without detail.
                override fun onFailure(call: Call<UserLocationDetail>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()                }

            })
        } catch (e: Exception) {
        }

    }

    private fun onSuccess(success: String, message: String) {
        if (vUserLocation != null) {

            vUserLocation!!.hideUserLocationProgressBar()

            vUserLocation!!.onUserLocationSuccess(success, message)
        }
    }

    /**
     * Hides progress, then reports an error with no message.
     */
    private fun onError() {
        if (vUserLocation != null) {

            vUserLocation!!.hideUserLocationProgressBar()
            vUserLocation!!.onUserLocationError()

        }
    }

    private fun onFail(message: String) {
        if (vUserLocation != null) {
            vUserLocation!!.hideUserLocationProgressBar()
            vUserLocation!!.onUserLocationFail(message)
        }
    }
}
