/*
 * Sends a user id and OTP to the getOTP endpoint and reports the outcome to a UserOtpView.
 * callUserOtp shows the progress bar and enqueues the request. Every completion path goes through
 * one of three private helpers, and each helper hides the bar before it calls the matching view
 * callback. A success value of "1" leads to onUserOtpSuccess, any other value leads to
 * onUserOtpFail with the server message, and transport errors or exceptions while reading the body
 * lead to onUserOtpError.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserOtp
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The view may be null; the request still runs, but the helpers then skip both the progress bar
 * and the callback.
 */
class UserOtpPresenter internal constructor(
    internal var vUserOtpView: UserOtpView? = null,
    internal var user_id: String,
    internal var user_otp: String
)
{

    fun callUserOtp() {
        vUserOtpView?.showUserOtpProgressBar()
        // A new client with 120-second connect, read and write timeouts is built on every call, so
        // repeated calls share no connection setup.
        val client = OkHttpClient()
        val otp = Retrofit.Builder().baseUrl(CommonUtilities.BASE_URL)

            .addConverterFactory(GsonConverterFactory.create())
            .client(
                client.newBuilder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS).build()
            )
            .build().create<ApiServices>(ApiServices::class.java).getOTP(user_id, user_otp)

        try {
            otp.enqueue(object : Callback<UserOtp> {

                override fun onResponse(call: Call<UserOtp>, response: Response<UserOtp>) {

                    try {
                        // The comparison ignores case, so "1" succeeds while "0" or a null flag
                        // takes the else branch; a null body makes !! throw here, and the catch
                        // turns that into onError.
                        if ("1".equals(response.body()!!.success, ignoreCase = true))
                        {
                            val success= response.body()!!.success
                          val message= response.body()!!.message


                          onSuccess(success,message)

                        }

                        else {
                            val message= response.body()!!.message
                            onFail(message)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Reached when the request could not be made or its body could not be converted;
                // the throwable is only logged before the generic error path.
                override fun onFailure(call: Call<UserOtp>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()

                }
            })
        } catch (e: Exception) {

        }

    }

    private fun onSuccess(success:String,message:String) {
        if (vUserOtpView != null) {
            vUserOtpView!!.hideUserOtpProgressBar()
            vUserOtpView!!.onUserOtpSuccess(success,message)
        }
    }

    private fun onError() {
        if (vUserOtpView != null) {
            vUserOtpView!!.hideUserOtpProgressBar()
            vUserOtpView!!.onUserOtpError()
        }
    }

    private fun onFail(message: String) {
        if (vUserOtpView != null) {
            vUserOtpView!!.hideUserOtpProgressBar()
            vUserOtpView!!.onUserOtpFail(message)
        }
    }


}
