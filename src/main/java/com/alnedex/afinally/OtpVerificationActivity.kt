/*
 * Verifies a one-time code for a user and sends them to the next screen. The code comes either
 * from the user typing it and pressing verify, or from a "verifiybroadcast" broadcast whose
 * "verificationcode" extra is filled in and submitted at once. Both paths build a fresh
 * UserOtpPresenter from the "userid" extra and call callUserOtp, which reports back through the
 * UserOtpView callbacks below. On success, the "usernew" and "registration_step" extras choose the
 * next screen. A two-minute countdown keeps the resend button unclickable, and a resend the server
 * accepts starts the countdown again.
 */
package com.alnedex.afinally

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import com.alnedex.afinally.MVP.UserOtpPresenter
import com.alnedex.afinally.MVP.UserOtpView
import kotlinx.android.synthetic.main.activity_otp_verification.*
import org.json.JSONException
import java.util.HashMap

class OtpVerificationActivity : AppCompatActivity(), UserOtpView {

    internal lateinit var session: SessionManager
    private var mUserOtpPresenter: UserOtpPresenter? = null

    /**
     * Shared by the presenter's progress callbacks and the resend task; each show replaces the
     * reference, so a dismiss closes whichever dialog was created last.
     */
    private var pDialog: ProgressDialog? = null
    private var username: String? = null
    private var unew: String? = null
    private var uidemail: String? = null
    private var uidFB: String? = null
    private var registration_step: String? = null
    private var userId: String? = null
    private var otpReceiver: BroadcastReceiver? = null

    internal var focusView: View? = null
    internal var cancel = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification)

        session = SessionManager(applicationContext)
        unew = intent.getStringExtra("usernew")
        uidFB = intent.getStringExtra("userIdFB")
        uidemail = intent.getStringExtra("uidemail")
        username = intent.getStringExtra("username")
        registration_step=intent.getStringExtra("registration_step")
        // Read with !! when verifying, so a missing "userid" extra throws as soon as a code is
        // submitted.
        userId = intent.getStringExtra("userid")

        btnVerify.setOnClickListener {

            val typed_otp = etOtpVerify!!.text.toString()

            // An empty field only shows an error on the field; no request is made.
            if (TextUtils.isEmpty(typed_otp)) {
                etOtpVerify!!.requestFocus()
                etOtpVerify!!.setError(getString(R.string.error_field_required))
                focusView = etOtpVerify
                cancel = true
            } else {

                // When there is no connection nothing happens and no message is shown.
                if (InternetUtility.isInternet(applicationContext)) {
                    mUserOtpPresenter = UserOtpPresenter(this, userId!!, typed_otp)
                    mUserOtpPresenter!!.callUserOtp()
                }

            }
        }

        btnResend.setOnClickListener {
            if (InternetUtility.isInternet(applicationContext)) {
                resendOtp()
                        .execute(userId)
            }
        }


        // Started here so resend stays blocked for the first 120 seconds on screen.
        startTimer()


        // Fills in the code delivered by the "verifiybroadcast" broadcast and verifies it right away
        otpReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    val bundle = intent.extras
                    val messageText = bundle!!.getString("verificationcode")

                    etOtpVerify!!.setText("")
                    // The predicate trims leading and trailing characters up to the space code, so
                    // " 1234\n" becomes "1234".
                    etOtpVerify!!.setText(messageText!!.trim({ it <= ' ' }))

                    if (InternetUtility.isInternet(applicationContext)) {
                        val typed_otp = etOtpVerify!!.text.toString()
                        mUserOtpPresenter = UserOtpPresenter(this@OtpVerificationActivity, userId!!, typed_otp)
                        mUserOtpPresenter!!.callUserOtp()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // Registered for the activity's lifetime and paired with the unregister call in onDestroy.
        registerReceiver(otpReceiver, IntentFilter("verifiybroadcast"))


    }

    override fun onDestroy() {
        unregisterReceiver(otpReceiver)
        super.onDestroy()
    }

    private fun startTimer() {
        btnResend!!.isClickable = false

        // Runs 120000 ms in total with a tick about every 1000 ms.
        val counter = object : CountDownTimer(120000, 1000) {

            internal var secondsLeft = 0

            override fun onTick(ms: Long) {
                // Rounds the remaining milliseconds to whole seconds and relabels only when that
                // number changes, e.g. 119980 ms rounds to 120, so the label moves once per second
                // even if ticks drift.
                if (Math.round(ms.toFloat() / 1000.0f) != secondsLeft) {
                    secondsLeft = Math.round(ms.toFloat() / 1000.0f)
                    btnResend!!.text = "Resend( " + secondsLeft + " )"
                }
            }

            // Restores both clickability and the enabled state, undoing the disable applied after
            // a successful resend.
            override fun onFinish() {
                btnResend!!.isClickable = true
                btnResend!!.text = "Resend"
                btnResend!!.isEnabled = true
                btnResend!!.setTextColor(ContextCompat.getColor(this@OtpVerificationActivity, R.color.white))
            }
        }
        counter.start()
    }

    override fun showUserOtpProgressBar() {
        pDialog = ProgressDialog(this@OtpVerificationActivity)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideUserOtpProgressBar() {
        // Expects showUserOtpProgressBar to have run first; otherwise pDialog is null and this
        // throws.
        pDialog!!.dismiss()
    }


    /**
     * A usernew of "1" always opens the avatar screen with an empty "userId" and the id under
     * "userIdSession". A usernew of "0" branches on registration_step, where "2" matches the
     * new-user path. Any other usernew value starts no screen.
     */
    override fun onUserOtpSuccess(success: String, message: String) {
        if (unew == "1") {
            val avatarIntent = Intent(this@OtpVerificationActivity, RegisterAvtarActivity::class.java)
            avatarIntent.putExtra("userId", "")
            avatarIntent.putExtra("userIdFB", uidFB)
            avatarIntent.putExtra("uidemail", uidemail)
            avatarIntent.putExtra("username", username)
            avatarIntent.putExtra("userIdSession", userId)
            startActivity(avatarIntent)
        }
        if (unew == "0") {
            if (registration_step == "2") {
                val avatarIntent = Intent(this@OtpVerificationActivity, RegisterAvtarActivity::class.java)
                avatarIntent.putExtra("userId", "")
                avatarIntent.putExtra("userIdFB", uidFB)
                avatarIntent.putExtra("uidemail", uidemail)
                avatarIntent.putExtra("username", username)
                avatarIntent.putExtra("userIdSession", userId)
                startActivity(avatarIntent)
            } else if (registration_step == "3") {
                val detailIntent = Intent(this@OtpVerificationActivity, UserDetailActivity::class.java)
                detailIntent.putExtra("uidemail", uidemail)
                detailIntent.putExtra("userIdSession", userId)
                startActivity(detailIntent)
            } else {
                // The only branch that creates a login session before going to the home screen.
                session.createLoginSession(userId!!)
                startActivity(Intent(this@OtpVerificationActivity, HomeMainActivity::class.java))
            }
        }
    }

    override fun onUserOtpFail(message: String) {
        // Shows the presenter's failure message in a dialog whose button only closes it.
        AlertDialog.Builder(this@OtpVerificationActivity)
                .setMessage(message)
                .setPositiveButton("Ok") { dialog, which ->

                }.show()
    }

    override fun onUserOtpError() {

    }

    private val url_otp_resend = CommonUtilities.BASE_URL + "resend_otp.php"
    internal var jsonParser = JSONParser()

    /**
     * Run with the user id as its single argument, which becomes args[0] for the POST parameter
     * "user_id".
     */
    inner class resendOtp : AsyncTask<String, String, String>() {



        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = ProgressDialog(this@OtpVerificationActivity)
            pDialog!!.setMessage("Resend Otp..")
            pDialog!!.isIndeterminate = false
            pDialog!!.setCancelable(false)
            pDialog!!.show()
        }

        // Returns "resend" when the response's "success" is 1 and "Try again" for any other value.
        // It returns an empty string if reading that field throws a JSONException.
        override fun doInBackground(vararg args: String): String {
            var message = ""
            val param = HashMap<String, String>()
            param["user_id"] = args[0]
            val obj = jsonParser.makeHttpRequest(url_otp_resend, "POST", param)
            try {
                message = if (obj.getInt("success") == 1) {
                    "resend"
                } else {
                    "Try again"
                }
            } catch (e: JSONException) {

            }

            return message
        }

        override fun onPostExecute(response: String) {
            pDialog!!.dismiss()
            // Only a "resend" result, in any letter case, disables the button and restarts the
            // countdown; any other result just closes the dialog.
            if (response.equals("resend", ignoreCase = true)) {
                btnResend!!.isEnabled = false
                startTimer()
            }
        }
    }
}
