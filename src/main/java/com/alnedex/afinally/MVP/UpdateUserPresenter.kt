/*
 * Sends a user's profile choices to the server and reports the outcome to an UpdateUserView.
 * callUpdateUserDetails shows the progress bar, builds a Retrofit client with 120-second timeouts
 * and queues the update. The callback runs later, hides the bar and reports success, failure with
 * the server's message, or an error.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UpdateUserDetail
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The profile fields, match_km included, are plain strings passed unchanged to the API call. The
 * view may be null, and then the update still runs without any feedback.
 */
class UpdateUserPresenter (
        internal var vUpdateUserView : UpdateUserView? = null,
        internal var user_id: String,
        internal var sex: String,
        internal var sexual_identity: String,
        internal var maritalStatus: String,
        internal var dating_interest: String,
        internal var profession: String,
        internal var match_km: String
) {

    fun callUpdateUserDetails() {
        vUpdateUserView?.showUpdateUserViewProgressBar()
        val okHttpClient = OkHttpClient()
        val retrofit = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.newBuilder().connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS).build()).build()

        val apiService = retrofit.create(ApiServices::class.java)
        val call = apiService.getUpdateUserDetails(user_id,sex,sexual_identity,
                maritalStatus,dating_interest,profession,match_km)

        try {
            call.enqueue(object : Callback<UpdateUserDetail> {

                override fun onResponse(call: Call<UpdateUserDetail>, response: Response<UpdateUserDetail>) {

                    try {

                        // A missing body from an HTTP error reply makes these reads throw, and the
                        // catch sends that case to onError.
                        val success = response.body().success

                        val message = response.body().message

                        // For example, success "1" calls onSuccess with the server's message, and
                        // any other value, such as "0", calls onFail with it.
                        if ("1".equals(success, ignoreCase = true)) {
                            onSuccess(success, message)

                        } else {

                            onFail(message)
                        }

                    } catch (e: Exception) {

                        onError()
                    }

                }

                // Network failures and replies that cannot be parsed arrive here; they are only
                // logged before onError.
                override fun onFailure(call: Call<UpdateUserDetail>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {

        }
    }

    private fun onSuccess(success: String, message:String) {
        vUpdateUserView?.hideUpdateUserViewProgressBar()
        vUpdateUserView?.onUpdateUserViewSuccess(success,message)
    }

    private fun onError() {
        vUpdateUserView?.hideUpdateUserViewProgressBar()
        vUpdateUserView?.onUpdateUserViewError()
    }

    private fun onFail(message: String) {
        vUpdateUserView?.hideUpdateUserViewProgressBar()
        vUpdateUserView?.onUpdateUserViewFail(message)
    }

}
