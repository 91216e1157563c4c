/*
 * Loads profile details for a user id via getUserprofileDetail and reports them to a
 * UserProfileView. getUserProfile shows the progress bar and enqueues the request. Each outcome
 * ends in a private helper that hides the bar and then calls the view's success, fail or error
 * method; when the view is null, the helper skips both steps.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserProfile
import com.alnedex.afinally.Model.UserProfileData
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UserProfilePresenter internal constructor(
    internal var vUserProfileView: UserProfileView? = null,
    internal var user_id: String
)
{


    /**
     * Each call builds its own Retrofit instance and client with 120-second timeouts and sends one
     * request.
     */
    fun getUserProfile() {
        vUserProfileView?.showUserProfileViewProgressBar()

        val client = OkHttpClient()
        val userprofileDetail = Retrofit.Builder().baseUrl(CommonUtilities.BASE_URL)

            .addConverterFactory(GsonConverterFactory.create())
            .client(
                client.newBuilder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS).build()
            )
            .build().create<ApiServices>(ApiServices::class.java).getUserprofileDetail(user_id)

        try {
            userprofileDetail.enqueue(object : Callback<UserProfileData> {

                override fun onResponse(call: Call<UserProfileData>, response: Response<UserProfileData>)
                {
                    var userdetail = ArrayList<UserProfile>()
                    try {
                         // The list is read before the success flag is checked, so an exception
                         // while reading it ends in onError even when success is not "1".
                         userdetail = response.body()!!.getUserProfileData()
                        if ("1".equals(response.body()!!.getsuccess(), ignoreCase = true))
                        {

                            // Example: success "1" with two profiles gives onSuccess with both;
                            // success "1" with none gives onError.
                            if (!userdetail.isEmpty()) {
                                onSuccess(userdetail)
                           } else {
                                onError()
                           }
                        } else {
                            // Any other success value, such as "0", gives onFail without a
                            // message.
                            onFail()

                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Transport or conversion failures are logged under the tag onFailure before the
                // error is reported.
                override fun onFailure(call: Call<UserProfileData>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()

                }
            })
        } catch (e: Exception) {

        }

    }

    private fun onSuccess(user: ArrayList<UserProfile>) {
        if (vUserProfileView != null) {
            vUserProfileView!!.hideUserProfileViewProgressBar()
            vUserProfileView!!.onUserProfileViewSuccess(user)
        }
    }

    private fun onError() {
        if (vUserProfileView != null) {
            vUserProfileView!!.hideUserProfileViewProgressBar()
            vUserProfileView!!.onUserProfileViewError()
        }
    }

    private fun onFail() {
        if (vUserProfileView != null) {
            vUserProfileView!!.hideUserProfileViewProgressBar()
            vUserProfileView!!.onUserProfileViewFail()
        }
    }

}
