/*
 * Fetches the list of dating interests from the server and reports the result to a
 * DatingInterestView. callInterest shows the progress bar, builds a Retrofit client with
 * 120-second connect, read and write timeouts, and enqueues the request. Each reply is routed to
 * one of onSuccess, onFail or onError, and each of these hides the progress bar before passing the
 * result to the view. The view is nullable, so while it is null every callback does nothing.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DatingInterestData
import com.alnedex.afinally.Model.DatingInterestDetail
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DatingInterestPresenter(internal var vDatingInterest: DatingInterestView?=null){


    fun callInterest() {
        vDatingInterest?.showDatingInterestProgressBar()
        val client= OkHttpClient()
        val retrofit = Retrofit.Builder()
            .baseUrl(CommonUtilities.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client.newBuilder()
                .connectTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS)
                .build())
            .build()
        val api = retrofit.create(ApiServices::class.java)
        val call = api.datingInerest
        try {
            // On Android, Retrofit runs the enqueued call off the main thread and delivers these
            // callbacks on the main thread, so the view can update its UI directly.
            call.enqueue(object : Callback<DatingInterestData> {
                override fun onResponse(call: Call<DatingInterestData>, response: Response<DatingInterestData>) {
                    try {
                        val datinginterest=response.body().getDatingInterestData()
                        val success= response.body().getsuccess()
                        // The success flag is compared to "1" ignoring case; any other value, such
                        // as "0", goes to onFail carrying that raw value.
                        if("1".equals(success,true))
                        {
                            // A successful reply with an empty list is reported as an error, not
                            // as an empty success.
                            if(datinginterest.isNotEmpty())
                            {
                                onSuccess(datinginterest)
                            }
                            else
                                onError()
                        }
                        else
                            onFail(success)
                    }
                    catch (e:Exception)
                    {
                        // Any exception while reading the body, such as a null body on a non-2xx
                        // reply, ends in onError, so the progress bar is still hidden.
                        onError()
                    }
                }
                override fun onFailure(call: Call<DatingInterestData>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    // Connection failures and timeouts arrive here and are reported the same way
                    // as unreadable replies.
                    onError()
                }
            })
        }
        catch (e:Exception)
        {

        }
    }
    private fun onSuccess(datinginterest:ArrayList<DatingInterestDetail>) {
        vDatingInterest?.hideDatingInterestProgressBar()
        vDatingInterest?.onDatingInterestSuccess(datinginterest)
    }
    private fun onError() {
        vDatingInterest?.hideDatingInterestProgressBar()
        vDatingInterest?.onDatingInterestError()
    }
    private fun onFail(success: String) {
        vDatingInterest?.hideDatingInterestProgressBar()
        vDatingInterest?.onDatingInterestFail(success)
    }

}
