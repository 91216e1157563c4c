/*
 * Fetches one user's package list from the server and reports the result to an optional view.
 * callGetPackagesDetails shows the progress bar, builds a Retrofit client and enqueues an
 * asynchronous request. The callback then calls one of three private helpers, and each helper
 * hides the progress bar before calling the matching view method. A null view turns every view
 * call into a no-op, but the request still runs.
 */
package com.alnedex.afinally.MVP

import android.util.Log

import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.PackageData
import com.alnedex.afinally.Model.PackageDetail

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GetPackagesPresenter(internal var vGetPackageDetailsView: GetPackageDetailsView? = null, internal var user_id: String) {

    fun callGetPackagesDetails() {
        vGetPackageDetailsView?.showGetPackagesProgressBar()

        //Creating an object of our api interface
        val client = OkHttpClient()
        // A new OkHttp client and Retrofit service are built on each call, with 120-second
        // connect, read and write timeouts, so one stalled request can keep the progress bar
        // showing for minutes.
        val api_services = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        client.newBuilder().connectTimeout(120, TimeUnit.SECONDS)
                                .readTimeout(120, TimeUnit.SECONDS)
                                .writeTimeout(120, TimeUnit.SECONDS).build())
                .build().create(ApiServices::class.java)

        val call = api_services.getPackageDetails(user_id)

        try {
            call.enqueue(object : Callback<PackageData> {
                override fun onResponse(call: Call<PackageData>,
                                        response: Response<PackageData>) {
                    try {
                        // A missing body, as on a non-2xx HTTP response, makes the !! throw, and
                        // the catch below reports onError. The flag is compared with "1" ignoring
                        // case, so "1" continues to the list while any other value, such as "0",
                        // goes to onFail.
                        if ("1".equals(response.body()!!.getsuccess(), true)) {

                            val packages = response.body()!!.packageData
                            // A success flag with an empty list is reported through onError, not
                            // as a success with no items.
                            if (!packages.isEmpty()) {
                                onSuccess(packages)
                            } else {
                                onError()
                            }
                        } else {
                            onFail()
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Reached when no response could be obtained or parsed, such as on a network or
                // conversion failure.
                override fun onFailure(call: Call<PackageData>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {

        }

    }


    /**
     * The progress bar is hidden before the list is handed over, so the view sees loading end
     * first.
     */
    private fun onSuccess(packages: ArrayList<PackageDetail>) {
        vGetPackageDetailsView?.hideGetPackagesProgressBar()
        vGetPackageDetailsView?.onGetPackagesSuccess(packages)

    }

    private fun onError() {
        vGetPackageDetailsView?.hideGetPackagesProgressBar()
        vGetPackageDetailsView?.onGetPackagesError()
    }

    private fun onFail() {
        vGetPackageDetailsView?.hideGetPackagesProgressBar()
        vGetPackageDetailsView?.onGetPackagesFail()
    }
}
