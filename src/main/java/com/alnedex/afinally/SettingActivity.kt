/*
 * A settings screen that wires rows to sub-screens, external privacy and about pages, sign-out,
 * account deactivation, a feedback dialog and two ad-hiding switches that only premium users may
 * turn on. The activity serves as the view for the feedback and delete-account presenters, which
 * report back through the matching callbacks. onCreate must finish before any click handler runs,
 * because it assigns session and, as its last step, opens the Realm instance that logOut uses to
 * clear the chat tables. Both sign-out and a confirmed deactivation log the session out and
 * disable MyAlarmReceiver.
 */
package com.alnedex.afinally

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatDrawableManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch

import com.alnedex.afinally.MVP.DeleteAccountPresenter
import com.alnedex.afinally.MVP.DeleteAccountView
import com.alnedex.afinally.MVP.FeedBackView
import com.alnedex.afinally.MVP.FeedbackPresenter
import com.alnedex.afinally.MessageServer.ChatInformation
import com.alnedex.afinally.MessageServer.ChatPartners
import com.alnedex.afinally.MessageServer.RoosterConnectionService
import com.alnedex.afinally.receiver.MyAlarmReceiver

import io.realm.Realm

import kotlinx.android.synthetic.main.action_setting.*
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : AppCompatActivity(), FeedBackView, DeleteAccountView {
    // Replaced with a new presenter on every feedback send; getfeedback only assigns it when the
    // device is online.
    private var mFeedBackPresenter: FeedbackPresenter? = null
    internal var inflater: LayoutInflater? = null

    // Assigned in onCreate before any listener is attached, so logOut and
    // onDeleteAccountViewSuccess can use it without a check.
    internal lateinit var session: SessionManager
    //Delete Account
    internal var mDeleteAccontPresenter: DeleteAccountPresenter? = null

    // Supplies the initial checked state of both ad switches and stores the sponsored-ad choice.
    lateinit var objSettingsManger: SettingsManager

    // Stays null until the end of onCreate; logOut dereferences it with !!.
    var realm: Realm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setCustomView(R.layout.action_setting)

        session = SessionManager(applicationContext)

        objSettingsManger = SettingsManager(this)

        val user = session.userDetails
        // get user id
        val userId = user[SessionManager.KEY_ID]

        // One drawable instance is reused as the right-hand arrow on all four rows.
        val mRightArrow = AppCompatDrawableManager.get().getDrawable(applicationContext, R.drawable.ic_right_arrow)

        tvAbout.setCompoundDrawablesWithIntrinsicBounds(null, null, mRightArrow, null)
        tvNotifications.setCompoundDrawablesWithIntrinsicBounds(null, null, mRightArrow, null)
        tvPrivacy.setCompoundDrawablesWithIntrinsicBounds(null, null, mRightArrow, null)
        tvSignOut.setCompoundDrawablesWithIntrinsicBounds(null, null, mRightArrow, null)

        ivSettings.setOnClickListener { finish() }

        tvNotifications.setOnClickListener {
            val intent = Intent(this@SettingActivity, NotificationActivity::class.java)
            startActivity(intent)
        }

        tvPrivacy.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse(CommonUtilities.PRIVACY_URL))
            startActivity(intent)
        }

        tvAbout.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse(CommonUtilities.ABOUT_US_URL))
            startActivity(intent)
        }

        tvSignOut.setOnClickListener {
            logOut()
            // logOut calls finish(), but finish only schedules the close, so this disable still
            // runs; DONT_KILL_APP keeps the process alive while stopping alarm broadcasts to the
            // receiver.
            packageManager.setComponentEnabledSetting(ComponentName(this@SettingActivity, MyAlarmReceiver::class.java), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        }

        tvDltAcnt.setOnClickListener { _ ->
            AlertDialog.Builder(this@SettingActivity).setMessage("Sure You Want to Deactive Your Account?").setNegativeButton("No") { di, i -> di.dismiss() }.setPositiveButton("Yes") { di, i ->
                if (InternetUtility.isInternet(applicationContext)) {
                    // A new presenter is built for each confirmation; its outcome arrives in the
                    // onDeleteAccountView callbacks.
                    mDeleteAccontPresenter = DeleteAccountPresenter(this@SettingActivity, userId!!)
                    mDeleteAccontPresenter!!.callDeleteAccount()
                }
            }.show()

        }

        tvFeedback.setOnClickListener {

            inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater!!.inflate(R.layout.add_feedback, null)
            val etFeedBack = view.findViewById(R.id.etFeedback) as EditText

            val builder = AlertDialog.Builder(this@SettingActivity)
            // The Send handler is left empty because its button listener is replaced after show().
            builder.setView(view).setTitle("Feedback")
                    .setPositiveButton("Send") { d, id ->

                    }
                    .setNegativeButton("Cancel") { di, i -> di.dismiss() }

            val dialog = builder.create()
            dialog.show()
            // getButton returns the buttons only after show(); replacing the listeners here stops
            // the dialog from closing by itself, so Send can keep it open on empty input.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                dialog.setCancelable(false)
                dialog.dismiss()
            }

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v ->
                val strFeedBack = etFeedBack.text.toString()
                // isEmpty rejects only the empty string, so text made only of whitespace is still
                // sent.
                if (TextUtils.isEmpty(strFeedBack)) {
                    etFeedBack.error = getString(R.string.error_field_required)
                } else {
                    // The dialog closes even when getfeedback drops the request because the device
                    // is offline.
                    getfeedback(userId!!, strFeedBack)
                    dialog.dismiss()
                }

            }
        }

        // Hide Sponsored Ad
        val hideSponsorAd = findViewById(R.id.swHideSponsorAd) as Switch
        // The state is set before the listener is attached, so loading it does not run the premium
        // check.
        if (objSettingsManger.isHideSponsorAd)
            hideSponsorAd.isChecked = true
        else
            hideSponsorAd.isChecked = false

        (findViewById(R.id.swHideSponsorAd) as Switch).setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Premium counts only when isPremium's string form is "true", ignoring case; a
                // null value becomes "null", which reads as false.
                if (MyApplication.userProfile.isPremium.toString().toBoolean()) {
                    objSettingsManger.isHideSponsorAd = isChecked
                } else {
                    // For a non-premium user the purchase screen opens and the switch is reset,
                    // which fires this listener again with false. That branch stores nothing for
                    // non-premium users, so the saved setting stays unchanged.
                    val intent = Intent(this@SettingActivity, BuyPackageActivity::class.java)
                    startActivity(intent)

                    (findViewById(R.id.swHideSponsorAd) as Switch).isChecked = false
                }

            } else {
                if (MyApplication.userProfile.isPremium.toString().toBoolean()) {
                    // Writes through a fresh SettingsManager built for the same activity rather
                    // than through objSettingsManger.
                    val objSettingsManager = SettingsManager(this@SettingActivity)
                    objSettingsManager.isHideSponsorAd = isChecked
                }
            }
        })

        // Hide Video Ad
        val hideVideoAd = findViewById(R.id.swHideVideoAd) as Switch
        // Same pattern as the sponsored-ad switch: the saved state is applied before the listener
        // is attached.
        if (objSettingsManger.isHideVideoAd)
            hideVideoAd.isChecked = true
        else
            hideVideoAd.isChecked = false

        (findViewById(R.id.swHideVideoAd) as Switch).setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Turning this on also requires premium; otherwise the purchase screen opens and
                // the switch resets.
                if (MyApplication.userProfile.isPremium.toString().toBoolean()) {
                    val objSettingsManager = SettingsManager(this@SettingActivity)
                    objSettingsManager.isHideVideoAd = isChecked
                } else {
                    val intent = Intent(this@SettingActivity, BuyPackageActivity::class.java)
                    startActivity(intent)
                    (findViewById(R.id.swHideVideoAd) as Switch).isChecked = false
                }

            } else {
                // An uncheck by a non-premium user is not saved.
                if (MyApplication.userProfile.isPremium.toString().toBoolean()) {
                    val objSettingsManager = SettingsManager(this@SettingActivity)
                    objSettingsManager.isHideVideoAd = isChecked
                }
            }
        })

        // Initialize Realm
        Realm.init(this)

        //  Get a Realm instance for this thread
        realm = Realm.getDefaultInstance()
    }

    // Does nothing when offline; otherwise the presenter sends the request and answers through the
    // onFeedBackView callbacks.
    fun getfeedback(userid: String?, feedback: String) {
        if (InternetUtility.isInternet(applicationContext)) {
            mFeedBackPresenter = FeedbackPresenter(this@SettingActivity, userid!!, feedback)
            mFeedBackPresenter!!.callUserFeedback()
        }
    }

    override fun onFeedBackViewSuccess(success: String, message: String) {
        // Only a successful send shows a dialog; the fail and error callbacks below are empty, so
        // those outcomes show nothing.
        AlertDialog.Builder(this@SettingActivity).setMessage(message).setPositiveButton("Ok") { di, i -> }.show()
    }

    override fun onFeedBackViewFail(message: String) {

    }

    override fun showFeedBackViewProgressBar() {

    }

    override fun hideFeedBackViewProgressBar() {

    }

    override fun onFeedBackViewError() {

    }

    override fun onDeleteAccountViewSuccess(success: String, message: String) {
        // The dialog cannot be cancelled, so the session is cleared, the activity closes and the
        // alarm receiver is disabled only after the user taps Ok. This path does not stop the chat
        // service or clear the chat data the way logOut does.
        AlertDialog.Builder(this@SettingActivity).setMessage(message).setCancelable(false).setPositiveButton("Ok") { di, i ->
            session.logoutUser()
            finish()
            packageManager.setComponentEnabledSetting(ComponentName(this@SettingActivity, MyAlarmReceiver::class.java), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        }.show()
    }

    override fun onDeleteAccountViewFail(message: String) {

    }

    override fun showDeleteAccountViewProgressBar() {

    }

    override fun hideDeleteAccountViewProgressBar() {

    }

    override fun onDeleteAccountViewError() {

    }

    private fun logOut() {
        // Order: the session is cleared first, then the chat connection is stopped, the saved chat
        // credentials are removed, and the chat tables are cleared before the screen closes.
        session.logoutUser()
        // The chat login goes too: the service disconnects, and the next user's Chat tab saves its own.
        stopService(Intent(this@SettingActivity, RoosterConnectionService::class.java))
        // commit() writes synchronously, so the three chat keys are gone before the Realm cleanup
        // starts.
        PreferenceManager.getDefaultSharedPreferences(this@SettingActivity).edit().remove("xmpp_logged_in")
                .remove("xmpp_jid").remove("xmpp_password").commit()
        //  Build a query to find all ChatPartners objects
        val chatPartners = realm!!.where(ChatPartners::class.java).findAll()

        //  Load them right away - forces the query to run now
        chatPartners.load()
        // The transaction opens only when there are rows to delete, so an empty table leads to no
        // write.
        if (chatPartners.size > 0) {
            //  Start a transaction
            realm!!.beginTransaction()

            //  Delete all ChatPartners objects from Realm
            chatPartners.deleteAllFromRealm()

            //  Commit the transaction
            realm!!.commitTransaction()
        }

        //  Build a query to find all ChatInformation objects
        val chatInformation = realm!!.where(ChatInformation::class.java).findAll()

        //  Load them right away - forces the query to run now
        chatInformation.load()
        // Chat information is cleared the same way, in its own transaction.
        if (chatInformation.size > 0) {
            //  Start a transaction
            realm!!.beginTransaction()

            //  Delete all ChatInformation objects from Realm
            chatInformation.deleteAllFromRealm()

            //  Commit the transaction
            realm!!.commitTransaction()
        }

        // Closes the settings screen once all local data has been cleared.
        finish()
    }
}
