/*
 * Collects a phone number, checks it, and passes it with the intent's user id to
 * UserFbOtpPresenter. The presenter reports back through the UserFbOtpView callbacks. These
 * callbacks show or hide the progress dialog, show a failure message, or, on success, move to
 * OtpVerificationActivity. Success forwards every extra this screen received, plus the session id.
 */
package com.alnedex.afinally

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.alnedex.afinally.MVP.UserFbOtpPresenter
import com.alnedex.afinally.MVP.UserFbOtpView

class OtpFbMobileActivity : AppCompatActivity(), UserFbOtpView {

    private var pDialog: ProgressDialog? = null
    private var mUserFbOtpPresenter: UserFbOtpPresenter? = null
    /**
     * Comes from the stored session. userId comes from the intent instead, and both are forwarded
     * on success under the keys "userId" and "userid".
     */
    private var uid: String? = null
    private var unew: String? = null
    private var uidemail: String? = null
    private var uidfb: String? = null
    private var username: String? = null
    private var registration_step: String? = null
    internal var cancel = false
    internal var focusView: View?=null
    internal lateinit var session: SessionManager
    private var userId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_fb_mobile)
        session = SessionManager(applicationContext)
        val user = session.userDetails
        uid = user[SessionManager.KEY_ID]
        unew = intent.getStringExtra("usernew")
        uidfb = intent.getStringExtra("userIdFB")
        uidemail = intent.getStringExtra("uidemail")
        username = intent.getStringExtra("username")

        registration_step = intent.getStringExtra("registration_step")
        userId = intent.getStringExtra("userid")

        val btsubmit= findViewById<Button>(R.id.btnSubmit)

        // The empty check runs first, then the length check. Only a number that passes both
        // reaches the presenter, and only when InternetUtility reports a connection; otherwise the
        // click shows nothing.
        btsubmit.setOnClickListener {
            val fbMob = findViewById<EditText>(R.id.etPhnum).text.toString()

            if (TextUtils.isEmpty(fbMob)) {
                findViewById<EditText>(R.id.etPhnum).requestFocus()
                findViewById<EditText>(R.id.etPhnum).error = getString(R.string.error_field_required)
                focusView = findViewById<EditText>(R.id.etPhnum)
                cancel = true
            }
            else if(isPhonenumberTooShort(fbMob))
            {
                findViewById<EditText>(R.id.etPhnum).requestFocus()
                findViewById<EditText>(R.id.etPhnum).error = getString(R.string.error_invalid_phoneno)
                focusView = findViewById<EditText>(R.id.etPhnum)
                cancel = true
            }
            else{
                if (InternetUtility.isInternet(applicationContext)) {

                    // userId!! throws if the launching intent had no "userid" extra. Each valid
                    // click builds a new presenter.
                    mUserFbOtpPresenter = UserFbOtpPresenter(this, userId!!, fbMob)
                    mUserFbOtpPresenter!!.callUserFbOtp()
                }
            }
        }

    }

    // Returns true when the number is too short, i.e. invalid
    private fun isPhonenumberTooShort(phonenumber: String): Boolean {
        // Only the length is checked, not the characters. "98765" has 5 characters, gives true,
        // and shows the invalid-number error; any string of 10 or more characters passes.
        return phonenumber.length < 10
    }

    override fun showUserFbOtpProgressBar() {

        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()

    }

    /**
     * pDialog!! throws unless showUserFbOtpProgressBar has run first.
     */
    override fun hideUserFbOtpProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * Forwards all received extras unchanged, plus the session uid as "userId". This activity is
     * not finished, so it stays on the back stack.
     */
    override fun onUserFbOtpSuccess(success: String, message: String) {
        startActivity(Intent(this@OtpFbMobileActivity, OtpVerificationActivity::class.java).putExtra("userId", uid).putExtra("usernew", unew).putExtra("userIdFB", uidfb)
                .putExtra("uidemail", uidemail).putExtra("username", username)
                .putExtra("registration_step", registration_step).putExtra("userid", userId))
    }


    /**
     * Shows the presenter's message; the Ok button only closes the dialog.
     */
    override fun onUserFbOtpFail(message: String) {
        AlertDialog.Builder(this@OtpFbMobileActivity).setMessage(message)
                .setPositiveButton("Ok") { dialog, which -> }.show()
    }

    override fun onUserFbOtpError() {

    }
}
