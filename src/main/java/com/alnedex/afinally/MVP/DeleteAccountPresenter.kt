/*
 * Asks the server to delete the account of the user id given at construction and reports the
 * result to a DeleteAccountView. callDeleteAccount shows the progress bar, builds a Retrofit
 * client with 120-second timeouts, and enqueues the request. The reply's success flag chooses
 * between onSuccess and onFail. Network errors and unreadable replies go to onError. All three
 * hide the progress bar before notifying the view.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DeleteAccount
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DeleteAccountPresenter(internal var vDeleteAccountView: DeleteAccountView?=null, internal var user_id:String){


    fun callDeleteAccount() {
        vDeleteAccountView?.showDeleteAccountViewProgressBar()
        val client = OkHttpClient()
        val retrofit = Retrofit.Builder()
            .baseUrl(CommonUtilities.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                client.newBuilder()
                    .connectTimeout(120L, TimeUnit.SECONDS)
                    .readTimeout(120L, TimeUnit.SECONDS)
                    .writeTimeout(120L, TimeUnit.SECONDS)
                    .build()
            )
            .build()
        val api = retrofit.create(ApiServices::class.java)

        val call = api.getDeleteAccount(user_id)
        Log.e("uid_dltacnt",user_id)

        try {
            call.enqueue(object : Callback<DeleteAccount> {
                override fun onResponse(call: Call<DeleteAccount>, response: Response<DeleteAccount>) {
                    try {
                        val success= response.body().success
                        val message = response.body().message
                        // Both outcomes pass along the server's message, so the view can show the
                        // server's own wording. On success, the flag itself is forwarded too.
                        if("1".equals(success,true))
                            onSuccess(success,message)
                        else
                            onFail(message)
                    }
                    catch (e:Exception)
                    {
                        // An exception while reading the body, such as a null body on a non-2xx
                        // reply, ends here and not in onFail.
                        onError()
                    }
                }
                override fun onFailure(call: Call<DeleteAccount>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    // Connection failures and timeouts are reported the same way as unreadable
                    // replies.
                    onError()
                }
            })
        }
        catch (e:Exception)
        {

        }
    }
    private fun onSuccess(success: String, message: String) {
        vDeleteAccountView?.hideDeleteAccountViewProgressBar()
        vDeleteAccountView?.onDeleteAccountViewSuccess(success, message)
    }
    private fun onError() {
        vDeleteAccountView?.hideDeleteAccountViewProgressBar()
        vDeleteAccountView?.onDeleteAccountViewError()
    }
    private fun onFail(message: String) {
        vDeleteAccountView?.hideDeleteAccountViewProgressBar()
        vDeleteAccountView?.onDeleteAccountViewFail(message)
    }

}
