/*
 * Fetches the current user's gallery for user_id and reports it to a CurrentUserGalleryView.
 * callCurrentUserGallery shows the progress bar, builds a Retrofit client with 120-second timeouts
 * and enqueues getCurrentUserGallery. The callback passes a non-empty list to onSuccess and routes
 * every other outcome to onError; each of these hides the progress bar before notifying the view.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserGalleryData
import com.alnedex.afinally.Model.UserProfileDetails
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * The view is public and may be null or replaced; each handler checks it before use, so callbacks
 * that arrive after it is cleared are dropped.
 */
class CurrentUserGalleryPresenter(var vCurrentUserGalleryView: CurrentUserGalleryView? = null, internal var user_id: String) {


    fun callCurrentUserGallery() {
        if (vCurrentUserGalleryView != null) {
            vCurrentUserGalleryView!!.showUserCurrentUserGalleryViewProgressBar()
        }
        val client = OkHttpClient()
        val mRetrofit = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.newBuilder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).build())
                .build()

        val service = mRetrofit.create(ApiServices::class.java)

        val call = service.getCurrentUserGallery(user_id)
        try {
            call.enqueue(object : Callback<UserGalleryData> {
                override fun onResponse(call: Call<UserGalleryData>, response: Response<UserGalleryData>) {
                    // Any exception while reading the body, such as on a non-2xx response where
                    // Retrofit leaves the body null, is caught and treated as an error.
                    try {
                    val success = response.body().success

                    // Matches "1" ignoring case; any other value, including null, takes the
                    // onError branch.
                    if ("1".equals(success, ignoreCase = true)) {
                        val result = response.body().getUserGalleryData()

                        // An empty list is not a success: it is reported through onError like a
                        // failed request.
                        if (!result.isEmpty()) {


                            onSuccess(result)


                        } else {

                            onError()
                        }


                    } else {
                        onError()
                    }
                    }catch (e: Exception)
                    {
                        onError()
                    }
                }

                override fun onFailure(call: Call<UserGalleryData>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {
        }

    }

    private fun onSuccess(galleries: ArrayList<UserProfileDetails>) {
        if (vCurrentUserGalleryView != null) {
            vCurrentUserGalleryView!!.hideCurrentUserGalleryViewProgressBar()
            vCurrentUserGalleryView!!.onCurrentUserGalleryViewSuccess(galleries)
        }
    }

    private fun onError() {
        if (vCurrentUserGalleryView != null) {
            vCurrentUserGalleryView!!.hideCurrentUserGalleryViewProgressBar()
            vCurrentUserGalleryView!!.onCurrentUserGalleryViewError()
        }
    }


}
