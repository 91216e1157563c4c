/*
 * Sends a user id and a list of multipart parts to the gallery endpoint and passes the result to
 * an AddMultipleGallleryView. callGalleryRefresh shows the progress bar, builds a Retrofit client
 * with 120-second timeouts and queues the request in the background. The callback then ends in
 * onSuccess, onFail or onError, and each of these hides the progress bar before it reports.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserGalleryData
import com.alnedex.afinally.Model.UserProfileDetails
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The view is nullable and every call to it goes through ?., so with no view attached the request
 * still runs but nothing is shown. body holds the multipart parts that go straight into the API
 * call.
 */
class MultipleGalleryViewPresenter (
        internal var vAddMultipleGallleryView : AddMultipleGallleryView? = null,
        internal var user_id: RequestBody,
        var body: MutableList<MultipartBody.Part>
) {

    fun callGalleryRefresh() {

        vAddMultipleGallleryView?.showAddMultipleGallleryViewProgressBar()
        // A new client and Retrofit instance are built on every call. newBuilder makes a copy of
        // the client with 120-second connect, read and write timeouts.
        val okHttpClient = OkHttpClient()
        val retrofit = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.newBuilder().connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS).build()).build()

        val apiService = retrofit.create(ApiServices::class.java)
        val call = apiService.getMultipleUserGal(user_id,body)

        try {
            call.enqueue(object : Callback<UserGalleryData> {

                override fun onResponse(call: Call<UserGalleryData>, response: Response<UserGalleryData>) {

                    try {
                        // A non-2xx reply leaves body() null, so this line throws and the catch
                        // below reports onError rather than onFail.
                        val success = response.body().getsuccess()

                        val message = response.body().getmessage()

                        // Success is the string "1", compared without regard to case. For example,
                        // "1" with three gallery items reaches onSuccess, while "0" goes to onFail
                        // with the server's message.
                        if ("1".equals(success, ignoreCase = true)) {

                            // An empty gallery in a successful response is reported as an error
                            val userGalleryData = response.body().getUserGalleryData()
                            if (!userGalleryData.isEmpty()) {
                                onSuccess(success, message, userGalleryData)

                            } else {
                                onError()
                            }

                        } else {
                            onFail(message)
                        }

                    } catch (e: Exception) {

                        // This also catches exceptions thrown by the view's own success or fail
                        // handlers, which then get an error callback as well.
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

    private fun onSuccess(success: String, message:String, updatedImages: ArrayList<UserProfileDetails>) {
        vAddMultipleGallleryView?.hideAddMultipleGallleryViewProgressBar()
        vAddMultipleGallleryView?.onAddMultipleGallleryViewSuccess(success,message,updatedImages)
    }

    private fun onError() {
        vAddMultipleGallleryView?.hideAddMultipleGallleryViewProgressBar()
        vAddMultipleGallleryView?.onAddMultipleGallleryViewError()
    }

    private fun onFail(message: String) {
        vAddMultipleGallleryView?.hideAddMultipleGallleryViewProgressBar()
        vAddMultipleGallleryView?.onAddMultipleGallleryViewFail(message)
    }

}
