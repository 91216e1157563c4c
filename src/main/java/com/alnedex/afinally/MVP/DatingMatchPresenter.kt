/*
 * Requests dating matches for one user and location and reports them to a DatingMatchView. The
 * user id, latitude and longitude are held in constructor fields and sent with every
 * callDatingMatchDetails call. Each call builds its own Retrofit client with 120-second timeouts
 * and enqueues the request. The reply then goes to onSuccess, onFail or onError, and each of these
 * hides the progress bar before notifying the view.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DatingMatchDetails
import com.alnedex.afinally.Model.PartnersData
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DatingMatchPresenter(internal var vDatingMatchView: DatingMatchView?=null, internal var user_id:String,internal var user_lat:Double,var user_lon:Double){


    fun callDatingMatchDetails() {
        vDatingMatchView?.showDatingMatchProgressBar()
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
        // The coordinates are read from the fields at call time, so changing user_lat or user_lon
        // affects the next call.
        val call = api.getDatingMatch(user_id,user_lat,user_lon)
        try {
            call.enqueue(object : Callback<PartnersData> {
                override fun onResponse(call: Call<PartnersData>, response: Response<PartnersData>) {
                    try {
                        val success= response.body().getsuccess()

                        Log.e("snew",success)
                        // The match list is read only after the flag equals "1"; onFail passes no
                        // server value to the view.
                        if("1".equals(success,true))
                        {
                            val matchdetails=response.body().getPartnersData()
                            // A successful reply with no matches is reported as an error. A null
                            // list makes the !! throw, and the catch also turns that into onError.
                            if(matchdetails!!.isNotEmpty()) {
                                onSuccess(matchdetails)
                            }
                            else
                                onError()
                        }
                        else
                            onFail()
                    }
                    catch (e:Exception)
                    {
                        onError()
                    }
                }
                override fun onFailure(call: Call<PartnersData>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    // Connection failures and timeouts also end in onError.
                    onError()
                }
            })
        }
        catch (e:Exception)
        {

        }
    }
    private fun onSuccess(matchdetails:ArrayList<DatingMatchDetails>) {
        vDatingMatchView?.hideDatingMatchProgressBar()
        vDatingMatchView?.onDatingMatchSuccess(matchdetails)
    }
    private fun onError() {
        vDatingMatchView?.hideDatingMatchProgressBar()
        vDatingMatchView?.onDatingMatchError()
    }
    private fun onFail() {
        vDatingMatchView?.hideDatingMatchProgressBar()
        vDatingMatchView?.onDatingMatchFail()
    }

}
