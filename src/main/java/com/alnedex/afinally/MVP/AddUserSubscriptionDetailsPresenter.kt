/*
 * Sends a payment result to the server and reports the reply to an attached view.
 * callAddUserSubscriptionDetailsPresenter shows the progress bar, copies fields out of the JSON
 * response given to the constructor, and enqueues one Retrofit request with them and user_id. The
 * callback ends in onSuccess, onFail or onError, and each of these hides the progress bar before
 * notifying the view. The nullable view is the only shared state and is checked before each use.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.AddUseSubscriptionDetails
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The view may be null, in which case every outcome is silently dropped; response must be non-null
 * when the call method runs, because it is dereferenced with !!.
 */
class AddUserSubscriptionDetailsPresenter(internal var vAddUserSubView: AddUserSubsciptionDetailView? = null, internal var user_id: String?, internal var response: JSONObject?) {

    /**
     * Each getInt, getString or getJSONObject throws JSONException if its key is missing, so the
     * response needs status, message and a result object carrying every field read below; the
     * exception leaves this method before any request is queued.
     */
    @Throws(JSONException::class)
    fun callAddUserSubscriptionDetailsPresenter() {
        if (vAddUserSubView != null) {
            vAddUserSubView!!.showAddSubsciptionProgressBar()
        }
        val client = OkHttpClient()
        // A fresh client and Retrofit instance are built on every call, with 120-second connect,
        // read and write timeouts.
        val mRetrofit = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.newBuilder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).build())
                .build()


            // Only read to make sure the response carries a status; the value is not sent on
            response!!.getInt("status")
            val message = response!!.getString("message")
            val result = response!!.getJSONObject("result")

            val postBackParamId = result.getString("postBackParamId")
            val paymentId = result.getString("paymentId")
            val mode = result.getString("mode")
            val product_status = result.getString("status")
            val txnid = result.getString("txnid")
            val amount = result.getString("amount")
            val addedon = result.getString("addedon")
            val createdOn = result.getString("createdOn")
            val productinfo = result.getString("productinfo")
            val firstname = result.getString("firstname")
            val email = result.getString("email")

            val phone = result.getString("phone")
            val hash = result.getString("hash")

            val bank_ref_num = result.getString("bank_ref_num")

            val bankcode = result.getString("bankcode")
            val error = result.getString("error")
            val error_Message = result.getString("error_Message")
            val name_on_card = result.getString("name_on_card")
            val cardnum = result.getString("cardnum")
            val payuMoneyId = result.getString("payuMoneyId")

            val key = result.getString("key")
            val udf1 = result.getString("udf1")
            val udf2 = result.getString("udf2")

            val service = mRetrofit.create(ApiServices::class.java)
            // Arguments are positional and must follow the parameter order of
            // ApiServices.AddUserSubscriptionDetails; the payment's own status travels as
            // product_status.
            val call = service.AddUserSubscriptionDetails(user_id, message, postBackParamId, paymentId, mode
                    , product_status, key, txnid, amount, addedon, createdOn, productinfo, firstname, email
                    , phone, hash, bank_ref_num, bankcode, error, error_Message, name_on_card, cardnum,
                    payuMoneyId, udf1, udf2)

            try {
                call.enqueue(object : Callback<AddUseSubscriptionDetails> {
                    // Retrofit calls this on the Android main thread by default, also for non-2xx
                    // responses; any exception while reading the body goes to onError.
                    override fun onResponse(call: Call<AddUseSubscriptionDetails>, response: Response<AddUseSubscriptionDetails>) {
                        try {
                            val success = response.body().success
                            val paymentid = response.body().paymentId
                            val message = response.body().message
                            // Exact string comparison: "1" leads to onSuccess with the server's
                            // paymentId and message, while "0", "true" or anything else gives
                            // onFail with a fixed text.
                            if (success == "1") {

                                onSuccess(paymentid, message)
                            } else {
                                onFail("Technial Error!!!")
                            }
                        } catch (e: Exception) {
                            onError()
                        }

                    }

                    // Network or conversion failures are logged and reported as an error, not as a
                    // fail.
                    override fun onFailure(call: Call<AddUseSubscriptionDetails>, t: Throwable) {
                        Log.e("onFailure", t.toString())
                        onError()
                    }
                })
            } catch (e: Exception) {

            }

    }

    private fun onSuccess(paymentId: String, message: String) {
        if (vAddUserSubView != null) {
            vAddUserSubView!!.hideAddSubsciptionProgressBar()
            vAddUserSubView!!.onSubsciptionSuccess(paymentId, message)
        }
    }


    private fun onError() {
        if (vAddUserSubView != null) {
            vAddUserSubView!!.hideAddSubsciptionProgressBar()
            vAddUserSubView!!.onSubsciptionError()
        }
    }


    private fun onFail(message: String) {
        if (vAddUserSubView != null) {
            vAddUserSubView!!.hideAddSubsciptionProgressBar()
            vAddUserSubView!!.onSubsciptionFail(message)
        }
    }

}
