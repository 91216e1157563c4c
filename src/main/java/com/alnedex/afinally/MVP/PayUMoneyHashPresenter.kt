/*
 * Asks the server for a PayUMoney payment hash built from the transaction fields and passes it to
 * a PayUMoneyHashView. callPayUMoneyhash shows the progress bar and queues the request on a new
 * Retrofit client with 120-second timeouts. The callback then hides the bar through onSuccess,
 * onFail or onError.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.PayUMoneyHash
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * All request fields are nullable and go to the API call unchanged. If the view is null, every
 * view callback does nothing.
 */
class PayUMoneyHashPresenter (
        internal var vPaymenetHash : PayUMoneyHashView? = null,
        internal var key:String?,
        internal var amount:String?,
        internal var txnid:String?,
        internal var email:String?,
        internal var productInfo:String?,
        internal var firstName:String?,
        internal var udf1:String?,
        internal var udf2:String?
) {

    fun callPayUMoneyhash() {

        vPaymenetHash?.showProgressBar()
        val okHttpClient = OkHttpClient()
        val retrofit = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.newBuilder().connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS).build()).build()

        val apiService = retrofit.create(ApiServices::class.java)
        val call = apiService.getPayUMoneyHash(key,amount,txnid,email,productInfo,firstName,udf1,udf2)

        try {
            call.enqueue(object : Callback<PayUMoneyHash> {

                override fun onResponse(call: Call<PayUMoneyHash>, response: Response<PayUMoneyHash>) {

                    try {

                        // Each field is read through body(), so a null body from an HTTP error
                        // reply throws here and is reported as onError.
                        val payment_hash = response.body().payment_hash
                        val errorCode = response.body().errorCode
                        val hashtest = response.body().hashtest
                        val status = response.body().status

                        // Only status 1 counts as success. Any other status gets a fixed message
                        // instead of anything taken from the response.
                        if (status == 1) {

                            onSuccess(payment_hash,hashtest)
                        } else {
                            onFail("Technial Error!!!")
                        }

                    } catch (e: Exception) {
                        onError()
                    }

                }

                override fun onFailure(call: Call<PayUMoneyHash>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {

        }
    }

    /**
     * Passes the hash first and hashtest second, in the order of onHashSuccess's two parameters.
     */
    private fun onSuccess(hash: String, hashtest: String) {
        vPaymenetHash?.hideProgressBar()
        vPaymenetHash?.onHashSuccess(hash,hashtest)
    }

    private fun onError() {
        vPaymenetHash?.hideProgressBar()
        vPaymenetHash?.onHashError()
    }

    private fun onFail(message: String) {
        vPaymenetHash?.hideProgressBar()
        vPaymenetHash?.onHashFail(message)
    }

}
