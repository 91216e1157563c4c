package com.alnedex.afinally

import android.os.Looper
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.ApiServer

/** Starts the API server replacement on a free port and points the app at it. */
fun startServer(): ApiServer {
    val server = ApiServer.start(0)
    CommonUtilities.BASE_URL = server.baseUrl()
    CommonUtilities.IMAGE_BASE_URL_NEW = server.imageBaseUrl()
    return server
}

/** The app's API, called synchronously, for setting up state a test starts from. */
fun api(): ApiServices = Retrofit.Builder().baseUrl(CommonUtilities.BASE_URL)
        .addConverterFactory(GsonConverterFactory.create()).client(OkHttpClient()).build()
        .create(ApiServices::class.java)

/** Runs the main looper until [done] holds (network answers arrive there), or fails after [ms]. */
fun waitFor(ms: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in $ms ms")
        Thread.sleep(20)
    }
}

/** Posts a gateway result to add_subscription.php as AddUserSubscriptionDetailsPresenter does; the server's success flag. */
fun postPayment(userId: String, status: String, txnid: String, hash: String, packageId: String = "1") =
        api().AddUserSubscriptionDetails(userId, "", "", "pay-$txnid", "", status, "merchantkey", txnid, "199", "", "",
                "", "", "", "", hash, "", "", "", "", "", "", "", userId, packageId).execute().body()!!.success

/** A paid package: a payment hash issued by the server, then the gateway's paid result for it. */
fun subscribe(userId: String, packageId: String = "1"): String {
    val txnid = "txn-$userId-${System.nanoTime()}"
    val hash = api().getPayUMoneyHash("merchantkey", "199", txnid, "asha@example.com", "1 Month", "Asha", userId,
            packageId).execute().body()!!.payment_hash
    return postPayment(userId, "success", txnid, hash, packageId)
}
