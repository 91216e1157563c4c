/*
 * Deletes a user's images through the server's deleteUserImages endpoint and reports the outcome
 * to a DeleteMultView. callDelete shows the view's progress bar, builds a fresh Retrofit client
 * and enqueues the request asynchronously. The response or failure is then routed to onSuccess,
 * onFail or onError, and each of these hides the progress bar before notifying the view. The view
 * reference is read only when a result arrives, so if it is null at that moment the result is
 * dropped without notice.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DeleteMuliple
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DeleteMultPresenter(internal var vMultView: DeleteMultView? = null, internal var user_id: String, internal var images_id: String) {

    fun callDelete() {
        vMultView?.showDeleteMultViewProgressBar()

        //set Timeout For API
        val okClient = OkHttpClient()
        val okClientBuilder = okClient.newBuilder()
        // Connect, read and write timeouts are each 120 seconds; a new client is built on every
        // call, so nothing is reused between deletions.
        okClientBuilder.connectTimeout(120, TimeUnit.SECONDS)
        okClientBuilder.readTimeout(120, TimeUnit.SECONDS)
        okClientBuilder.writeTimeout(120, TimeUnit.SECONDS)
        val client = okClientBuilder.build()

        //Setup Retrofit to User API Services
        val apiService = Retrofit.Builder()
            .baseUrl(CommonUtilities.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(ApiServices::class.java)
        val call = apiService.deleteUserImages(user_id,images_id)

        try {
            call.enqueue(object : Callback<DeleteMuliple> {
                override fun onResponse(
                    call: Call<DeleteMuliple>,
                    response: Response<DeleteMuliple>
                ) {
                    try {
                        // A null body, which Retrofit returns for non-2xx responses, makes the !!
                        // throw, and the catch below turns that into onError.
                        val success = response.body()!!.success
                        val message = response.body()!!.message

                        // Log.e needs non-null text and the !! throws on null, so a missing
                        // success or message field also ends in onError; past these two lines both
                        // values are non-null.
                        Log.e("success_deleteImage", success!!)
                        Log.e("message_deleteImage", message!!)


                        // Only "1", compared ignoring case, counts as success; for example "0"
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

                // Reached for transport errors with no HTTP response, such as no connection or a
                // 120-second timeout, so the view gets the generic error.
                override fun onFailure(call: Call<DeleteMuliple>, t: Throwable) {
                    Log.e("onFailure", t.toString() + "")
                    onError()
                }
            })
        } catch (e: Exception) {
        }

    }

    private fun onSuccess(success: String, message: String) {
        vMultView?.let {
            it.hideDeleteMultViewProgressBar()
            it.onDeleteMultViewSuccess(success, message)
        }
    }

    private fun onFail(message: String) {
        vMultView?.let {
            it.hideDeleteMultViewProgressBar()
            it.onDeleteMultViewFail(message)
        }
    }


    private fun onError() {
        vMultView?.let {
            it.hideDeleteMultViewProgressBar()
            it.onDeleteMultViewError()
        }
    }
}
