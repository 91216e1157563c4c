/*
 * Fetches a partner gallery for a user id through getPartnerGallery and hands the result to a
 * UserProfileDetailsView. callGalleryDetails shows the progress bar and enqueues the request. The
 * callback routes to onSuccess, onFail or onError, and each of these hides the bar before calling
 * the view method of the same name, doing nothing if the view is null. Only a success value of "1"
 * with a non-empty list reaches onSuccess.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserGalleryData
import com.alnedex.afinally.Model.UserProfileDetails
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UserProfileDetailsPresenter internal constructor(
    internal var vUserProfileDetailsView: UserProfileDetailsView? = null,
    internal var userId: String
)
{

    fun callGalleryDetails() {
        vUserProfileDetailsView?.showProgressBar()
        val client = OkHttpClient()
        val call = Retrofit.Builder().baseUrl(CommonUtilities.BASE_URL)

            .addConverterFactory(GsonConverterFactory.create())
            .client(
                client.newBuilder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS).build()
            )
            .build().create<ApiServices>(ApiServices::class.java).getPartnerGallery(userId)

        try {
            call.enqueue(object : Callback<UserGalleryData> {

                override fun onResponse(call: Call<UserGalleryData>, response: Response<UserGalleryData>) {

                    // This empty list is replaced by the body's list once success is "1";
                    // otherwise it is never used.
                    var data = ArrayList<UserProfileDetails>()

                    try {
                        if ("1".equals(response.body()!!.getsuccess(), ignoreCase = true)) {

                            data = response.body()!!.getUserGalleryData()

                            // An empty gallery with success "1" is reported as an error rather
                            // than as a failure, so the view shows the same state as for a network
                            // error.
                            if (!data.isEmpty())
                            {
                                onSuccess(data)

                            } else {
                                onError()
                            }
                        } else {
                            // Any success value other than "1", such as "0", gives onFail, which
                            // passes no server message to the view.
                            onFail()

                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Reached when the request could not be made or its body could not be converted.
                override fun onFailure(call: Call<UserGalleryData>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()

                }
            })
        } catch (e: Exception) {

        }

    }

    private fun onSuccess(galleries: ArrayList<UserProfileDetails>) {
        if (vUserProfileDetailsView != null) {
            vUserProfileDetailsView!!.hideProgressBar()
            vUserProfileDetailsView!!.onSuccess(galleries)
        }
    }

    private fun onError() {
        if (vUserProfileDetailsView != null) {
            vUserProfileDetailsView!!.hideProgressBar()
            vUserProfileDetailsView!!.onError()
        }
    }

    private fun onFail() {
        if (vUserProfileDetailsView != null) {
            vUserProfileDetailsView!!.hideProgressBar()
            vUserProfileDetailsView!!.onFail()
        }
    }

}
