package com.alnedex.afinally

import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import payment.gateway.PaymentGateway
import payment.gateway.PaymentRequest
import stubserver.ApiServer
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class PremiumTest {

    /** The gateway as the tests see it: it keeps each request; paid only when a test says so. */
    private class TestGateway(val paid: Boolean) : PaymentGateway() {
        val requests = ArrayList<PaymentRequest>()

        override fun answer(request: PaymentRequest): JSONObject {
            requests.add(request)
            val answer = super.answer(request)
            if (!paid) return answer
            answer.getJSONObject("result").put("status", "success").put("paymentId", "pay-" + request.txnid)
                    .put("postBackParamId", "1").put("mode", "CC").put("addedon", "").put("createdOn", "")
                    .put("bank_ref_num", "").put("bankcode", "").put("error", "").put("error_Message", "")
                    .put("name_on_card", "").put("cardnum", "").put("payuMoneyId", "1")
            return answer.put("status", STATUS_PAID).put("message", "Payment done")
        }
    }

    private lateinit var server: ApiServer
    private lateinit var userId: String
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startServer()
        userId = api().getUserDetails("device", "fcm", "9876500021").execute().body()!!.userId
        logIn(userId)
    }

    @After
    fun tearDown() {
        PaymentGateway.instance = PaymentGateway()
        server.stop()
    }

    // A registered user with a name and an email, as the payment hash needs; the profile is set as HomeMainActivity does.
    private fun register(email: String) {
        val text = { s: String -> RequestBody.create(MediaType.parse("text/plain"), s) }
        val image = MultipartBody.Part.createFormData("image", "me.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), byteArrayOf(1, 2, 3)))
        api().getUserName(text(userId), text("Asha"), image, text(""), text("mobile")).execute()
        api().getUserLifeDetails(userId, "1990-1-1", email, "1", "Engineer", "50", "mobile").execute()
        loadProfile()
    }

    private fun loadProfile() {
        MyApplication.userProfile = profileOf(userId)
    }

    // Go Premium on the profile screen opens the package screen; it lists the server's packages.
    private fun openGoPremium(): BuyPackageActivity {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<Button>(R.id.btnGoPremium).performClick()
        val intent = shadowOf(profile).nextStartedActivity
        assertEquals(BuyPackageActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(BuyPackageActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<RadioGroup>(R.id.rgPackages).childCount == 3 }
        return activity
    }

    private fun choose(activity: Activity, index: Int) {
        activity.findViewById<RadioGroup>(R.id.rgPackages).getChildAt(index).performClick()
        activity.findViewById<Button>(R.id.btnPay).performClick()
    }

    // The package screen's message (the profile screen's progress dialogs are not AlertDialogs of the support library).
    private fun message() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Job 19: packages and benefits shown; a payment reaches the gateway with the server's hash and ends unpaid. */
    @Test
    fun goPremiumUnpaid() {
        register("asha@example.com")
        val gateway = TestGateway(false)
        PaymentGateway.instance = gateway
        val activity = openGoPremium()
        assertEquals(4, activity.findViewById<ViewPager>(R.id.vpBenefits).adapter!!.count)
        val second = activity.findViewById<RadioGroup>(R.id.rgPackages).getChildAt(1) as RadioButton
        assertTrue(second.text.toString().contains("3 Months"))

        choose(activity, 1)
        waitFor { message() != null }
        assertEquals(PaymentGateway.NOT_PAID_MESSAGE, message())
        val request = gateway.requests.single()
        assertEquals("499", request.amount)
        assertEquals("2", request.udf2)
        val hash = api().getPayUMoneyHash(request.key, request.amount, request.txnid, request.email,
                request.productInfo, request.firstName, request.udf1, request.udf2).execute().body()!!
        assertEquals(hash.payment_hash, request.hash)
        // Posted by hand, the gateway's unpaid result and a made-up paid one are both refused.
        assertEquals("0", postPayment(userId, "failure", request.txnid!!, request.hash!!, "2"))
        assertEquals("0", postPayment(userId, "success", "made-up", "made-up-hash", "2"))
        assertFalse(activity.isFinishing)
        loadProfile()
        assertFalse(MyApplication.userProfile.isPremium)
    }

    /** A paid result (set by this test only) records the subscription and the user becomes premium. */
    @Test
    fun goPremiumPaid() {
        register("asha@example.com")
        PaymentGateway.instance = TestGateway(true)
        val activity = openGoPremium()
        choose(activity, 1)
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        loadProfile()
        assertTrue(MyApplication.userProfile.isPremium)
        assertEquals(LocalDate.now().plusDays(89).toString(), MyApplication.userProfile.subscriptionEndDate)
    }

    /** Paying without a package is refused; the server refusing a hash (no email) shows a message and never reaches the gateway. */
    @Test
    fun payRefused() {
        register("")
        val gateway = TestGateway(true)
        PaymentGateway.instance = gateway
        val activity = Robolectric.buildActivity(BuyPackageActivity::class.java).setup().get()
        waitFor { activity.findViewById<RadioGroup>(R.id.rgPackages).childCount == 3 }
        activity.findViewById<Button>(R.id.btnPay).performClick()
        assertEquals(activity.getString(R.string.buy_package_choose), ShadowToast.getTextOfLatestToast())
        assertNull(message())

        choose(activity, 0)
        waitFor { message() != null }
        assertEquals("Technial Error!!!", message())
        assertTrue(gateway.requests.isEmpty())
        loadProfile()
        assertFalse(MyApplication.userProfile.isPremium)
    }
}
