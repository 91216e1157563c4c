/*
 * Submits a user's feedback text through getFeedback and reports the result to a FeedBackView.
 * callUserFeedback shows the progress bar, builds a client with 120-second timeouts and enqueues
 * the request. The response is checked for a success value of "1" and routed to onSuccess, onFail
 * or onError, each of which hides the progress bar and then calls the matching view method. A null
 * view at result time means the outcome is not shown.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.FeedBack
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FeedbackPresenter(internal var vFeedBackView: FeedBackView? = null, internal var user_id: String, internal var feedback: String) {

    fun callUserFeedback() {

        vFeedBackView?.showFeedBackViewProgressBar()

        //set Timeout For API
        val okClient = OkHttpClient()
        val okClientBuilder = okClient.newBuilder()
        okClientBuilder.connectTimeout(120, TimeUnit.SECONDS)
        okClientBuilder.readTimeout(120, TimeUnit.SECONDS)
        okClientBuilder.writeTimeout(120, TimeUnit.SECONDS)
        val client = okClientBuilder.build()

        //Setup Retrofit to Feedback API Services
        val apiService = Retrofit.Builder()
            .baseUrl(CommonUtilities.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(ApiServices::class.java)
        // The feedback text is passed as given, with no trimming or empty check here, so an empty
        // string is still sent.
        val call = apiService.getFeedback(user_id, feedback)

        Log.e("feedback",feedback)

        try {
            call.enqueue(object : Callback<FeedBack> {
                override fun onResponse(
                    call: Call<FeedBack>,
                    response: Response<FeedBack>
                ) {
                    // Uses ?. so a null body logs the text "null" here instead of throwing; the !!
                    // on the next lines is what sends that case to onError.
                    Log.e("onResponse", "" + response.body()?.success)
                    try {
                        val success = response.body()!!.success
                        val message = response.body()!!.message

                        // "1" in any letter case goes to onSuccess; any other value, such as "0",
                        // passes the server message to onFail.
                        if ("1".equals(success, ignoreCase = true)) {
                            onSuccess(success, message)
                        } else {
                            onFail(message)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Transport failures such as a timeout or no connection arrive here and end in the
                // generic error.
                override fun onFailure(call: Call<FeedBack>, t: Throwable) {
                    Log.e("onFailure", t.toString() + "")
                    onError()
                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * All three helpers hide the progress bar before reporting, pairing with the show at the start
     * of callUserFeedback.
     */
    private fun onSuccess(success: String, message: String) {
        vFeedBackView?.let {
            it.hideFeedBackViewProgressBar()
            it.onFeedBackViewSuccess(success, message)
        }
    }

    private fun onFail(message: String) {
        vFeedBackView?.let {
            it.hideFeedBackViewProgressBar()
            it.onFeedBackViewFail(message)
        }
    }


    private fun onError() {
        vFeedBackView?.let {
            it.hideFeedBackViewProgressBar()
            it.onFeedBackViewError()
        }
    }

}
