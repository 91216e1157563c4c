/*
 * Lets the user choose a premium package and pay for it through an external payment gateway.
 * onCreate fills the benefits pager and asks GetPackagesPresenter for the packages, and
 * onGetPackagesSuccess turns them into radio buttons. A click on Pay runs payFor, which stores a
 * PaymentRequest in mPayment and asks the server for its hash. onHashSuccess then starts the
 * gateway with a copy of that request carrying the hash. A paid result goes to
 * AddUserSubscriptionDetailsPresenter, and its success closes the screen with RESULT_OK, so
 * mPayment must be set by payFor before any hash callback arrives.
 */
package com.alnedex.afinally

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.RadioButton
import android.widget.Toast

import com.alnedex.afinally.Adapter.BuyPackageAdapter
import com.alnedex.afinally.MVP.AddUserSubsciptionDetailView
import com.alnedex.afinally.MVP.AddUserSubscriptionDetailsPresenter
import com.alnedex.afinally.MVP.GetPackageDetailsView
import com.alnedex.afinally.MVP.GetPackagesPresenter
import com.alnedex.afinally.MVP.PayUMoneyHashPresenter
import com.alnedex.afinally.MVP.PayUMoneyHashView
import com.alnedex.afinally.Model.BuyPackageInfo
import com.alnedex.afinally.Model.PackageDetail

import kotlinx.android.synthetic.main.activity_buy_package.*

import org.json.JSONException
import org.json.JSONObject

import payment.gateway.PaymentGateway
import payment.gateway.PaymentRequest

class BuyPackageActivity : AppCompatActivity(), GetPackageDetailsView, PayUMoneyHashView, AddUserSubsciptionDetailView {

    /**
     * Used only in onCreate, to read the signed-in user's id.
     */
    internal lateinit var session: SessionManager
    /**
     * The session value as read, which can be null. It goes unchanged into the payment's udf1 and
     * into the subscription presenter.
     */
    private var userId: String? = null

    /**
     * Each presenter is created anew for every request, so these fields always hold the most
     * recent one.
     */
    private var mGetPackagesPresenter: GetPackagesPresenter? = null
    private var mPayUMoneyHashPresenter: PayUMoneyHashPresenter? = null
    private var mAddUserSubscriptionDetailsPresenter: AddUserSubscriptionDetailsPresenter? = null

    /**
     * Empty until packages load. Until then no radio buttons exist, so a Pay click can only hit
     * the NO_ID branch.
     */
    private var mPackages = ArrayList<PackageDetail>()
    /**
     * Written by payFor and read by onHashSuccess, which uses it to rebuild the request with the
     * hash.
     */
    private var mPayment: PaymentRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_package)
        supportActionBar!!.setTitle(R.string.buy_package_title)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        session = SessionManager(applicationContext)
        userId = session.userDetails[SessionManager.KEY_ID]

        // Premium benefits
        val benefits = ArrayList<BuyPackageInfo>()
        // Each page gets an icon, a title, a text, a page colour and a tint colour, in that order.
        benefits.add(BuyPackageInfo(android.R.drawable.ic_menu_revert, getString(R.string.buy_package_benefit_undo),
                getString(R.string.buy_package_benefit_undo_text), R.color.buy_package_page_1, R.color.buy_package_tint_1))
        benefits.add(BuyPackageInfo(android.R.drawable.ic_menu_mylocation, getString(R.string.buy_package_benefit_distance),
                getString(R.string.buy_package_benefit_distance_text), R.color.buy_package_page_2, R.color.buy_package_tint_2))
        benefits.add(BuyPackageInfo(android.R.drawable.ic_media_play, getString(R.string.buy_package_benefit_swipes),
                getString(R.string.buy_package_benefit_swipes_text), R.color.buy_package_page_3, R.color.buy_package_tint_3))
        benefits.add(BuyPackageInfo(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.buy_package_benefit_ads),
                getString(R.string.buy_package_benefit_ads_text), R.color.buy_package_page_4, R.color.buy_package_tint_4))
        vpBenefits.adapter = BuyPackageAdapter(benefits, this)

        btnPay.setOnClickListener {
            val checked = rgPackages.checkedRadioButtonId
            // A RadioGroup reports NO_ID (-1) while no button is checked.
            if (checked == View.NO_ID) {
                Toast.makeText(applicationContext, R.string.buy_package_choose, Toast.LENGTH_LONG).show()
            } else if (InternetUtility.isInternet(applicationContext)) {
                // Radio button ids are list positions plus one, so the button with id 3 maps to
                // mPackages[2]. Offline, the click does nothing at all.
                payFor(mPackages[checked - 1])
            }
        }

        // Offline, no packages are requested and nothing retries later, so the group stays empty.
        if (InternetUtility.isInternet(applicationContext)) {
            mGetPackagesPresenter = GetPackagesPresenter(this@BuyPackageActivity, userId!!)
            mGetPackagesPresenter!!.callGetPackagesDetails()
        }
    }

    // The server computes the hash over these values; the gateway gets them with that hash.
    // udf1 carries the user id and udf2 the package id.
    private fun payFor(packageDetail: PackageDetail) {
        val profile = MyApplication.userProfile
        // The transaction id is "txn" plus the current time in milliseconds, so it differs on each
        // tap. The last argument is the hash, null here and filled in onHashSuccess.
        mPayment = PaymentRequest(MERCHANT_KEY, "txn" + System.currentTimeMillis(), packageDetail.price,
                packageDetail.packageName, profile.name, profile.emailId, profile.mobileNumber,
                userId, packageDetail.packageId.toString(), null)
        val payment = mPayment!!
        // Passes the fields in the same order as getPayUMoneyHash's form fields. The phone number
        // is not part of the hash request.
        mPayUMoneyHashPresenter = PayUMoneyHashPresenter(this@BuyPackageActivity, payment.key, payment.amount,
                payment.txnid, payment.email, payment.productInfo, payment.firstName, payment.udf1, payment.udf2)
        mPayUMoneyHashPresenter!!.callPayUMoneyhash()
    }

    /**
     * This progress bar is shared with the hash and subscription steps, so whichever finishes
     * first hides it.
     */
    override fun showGetPackagesProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideGetPackagesProgressBar() {
        progressBar.visibility = View.GONE
    }

    override fun onGetPackagesSuccess(packageDetails: ArrayList<PackageDetail>) {
        mPackages = packageDetails
        // Clears old buttons first, so a reload does not add duplicates and ids restart at 1.
        rgPackages.removeAllViews()
        // Each package's radio button has its list position plus one as id.
        for (i in packageDetails.indices) {
            val radioButton = RadioButton(this)
            radioButton.id = i + 1
            // The row string is filled with name, description, price and discount, in that order.
            radioButton.text = getString(R.string.buy_package_row, packageDetails[i].packageName,
                    packageDetails[i].packageDesciption, packageDetails[i].price, packageDetails[i].discount)
            rgPackages.addView(radioButton)
        }
    }

    override fun onGetPackagesFail() {
        showMessage(getString(R.string.buy_package_load_fail))
    }

    override fun onGetPackagesError() {
        Toast.makeText(applicationContext, R.string.buy_package_error, Toast.LENGTH_LONG).show()
    }

    override fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    /**
     * success carries the hash from the server. Every other field is copied from mPayment, and the
     * gateway hands its outcome back through the listener to onPaymentResponse.
     */
    override fun onHashSuccess(success: String, message: String) {
        val payment = mPayment!!
        val request = PaymentRequest(payment.key, payment.txnid, payment.amount, payment.productInfo,
                payment.firstName, payment.email, payment.phone, payment.udf1, payment.udf2, success)
        PaymentGateway.instance.startPayment(request, object : PaymentGateway.ResultListener {
            override fun onPaymentResult(result: JSONObject) {
                onPaymentResponse(result)
            }
        })
    }

    override fun onHashFail(message: String) {
        showMessage(message)
    }

    override fun onHashError() {
        Toast.makeText(applicationContext, R.string.buy_package_error, Toast.LENGTH_LONG).show()
    }

    // Only a paid result is recorded as a subscription.
    private fun onPaymentResponse(result: JSONObject) {
        // optInt gives 0 when status is missing or not a number, instead of throwing.
        if (result.optInt("status") == PaymentGateway.STATUS_PAID) {
            try {
                // The presenter reads the gateway's JSON result. A JSONException raised while
                // building or calling it hides the progress bar and shows the error toast.
                mAddUserSubscriptionDetailsPresenter = AddUserSubscriptionDetailsPresenter(this@BuyPackageActivity, userId, result)
                mAddUserSubscriptionDetailsPresenter!!.callAddUserSubscriptionDetailsPresenter()
            } catch (e: JSONException) {
                hideAddSubsciptionProgressBar()
                Toast.makeText(applicationContext, R.string.buy_package_error, Toast.LENGTH_LONG).show()
            }
        } else {
            // Shows the gateway's own message, or the "not paid" string when the result has none.
            showMessage(result.optString("message", getString(R.string.buy_package_not_paid)))
        }
    }

    override fun showAddSubsciptionProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideAddSubsciptionProgressBar() {
        progressBar.visibility = View.GONE
    }

    override fun onSubsciptionSuccess(success: String, message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
        // Tells the calling screen that the purchase was paid and recorded.
        setResult(RESULT_OK)
        finish()
    }

    override fun onSubsciptionError() {
        Toast.makeText(applicationContext, R.string.buy_package_error, Toast.LENGTH_LONG).show()
    }

    override fun onSubsciptionFail(message: String) {
        showMessage(message)
    }

    /**
     * Server-side failures are shown in this dialog, while network or parse errors use toasts.
     */
    private fun showMessage(message: String) {
        AlertDialog.Builder(this@BuyPackageActivity)
                .setMessage(message)
                .setPositiveButton("Ok", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                .show()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    companion object {
        // The merchant key the server's hash is computed with.
        const val MERCHANT_KEY = "merchantkey"
    }
}
