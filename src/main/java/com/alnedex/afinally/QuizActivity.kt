/*
 * Runs a setup screen that collects the user's sex, marital status, sexual identity and a set of
 * dating interests, then sends them to be saved. onCreate wires each choice button to store a
 * string code and tint the pressed button, and asks DatingInterestPresenter for the interest list
 * when online. onDatingInterestSuccess keeps that list and shows it in the horizontal
 * RecyclerView. On Continue, the selected interest ids are joined with commas and all four answers
 * are checked. If online, AddUserPersonalDetailPresenter sends them, and its success callback
 * opens HomeMainActivity and records the login session.
 */
package com.alnedex.afinally

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View

import com.alnedex.afinally.Adapter.DatingInterestAdapter
import com.alnedex.afinally.MVP.AddUserPersonalDetailPresenter
import com.alnedex.afinally.MVP.DatingInterestPresenter
import com.alnedex.afinally.MVP.DatingInterestView
import com.alnedex.afinally.MVP.UserPersonalDetailView
import com.alnedex.afinally.Model.DatingInterestDetail

import kotlinx.android.synthetic.main.activity_quiz.*

import java.util.ArrayList

/**
 * Implements both presenter view interfaces, so the show/hide/success/fail overrides below are
 * this screen's side of the interest fetch and of the detail submission.
 */
class QuizActivity : AppCompatActivity(),UserPersonalDetailView,DatingInterestView {

    private var mInterestPresenter:DatingInterestPresenter? = null
    private lateinit var mDatingInterestAdapter:DatingInterestAdapter
    /**
     * Stays null until onDatingInterestSuccess. It is the same list instance handed to the
     * adapter, and Continue reads each item's isSelected from it.
     */
    private var mQuizInterest:ArrayList<DatingInterestDetail>? = null
    /**
     * One dialog field serves both progress pairs, so each hide dismisses whichever dialog was
     * created last. A hide before any show throws UninitializedPropertyAccessException.
     */
    private lateinit var pDialog: ProgressDialog
    private var mUserPersonalDetail:AddUserPersonalDetailPresenter? = null
    private var mContext: Context? = null
    private var userIdSession:String? = null
    internal lateinit var session:SessionManager
    /**
     * These stay null until a button is pressed. They hold codes rather than labels: sex "1"/"0",
     * marital_status "1"/"0", sexual_identity "0"/"1"/"2". TextUtils.isEmpty treats null as empty,
     * so unanswered questions block submission.
     */
    var sex:String? = null
    var marital_status:String? = null
    var sexual_identity:String? = null
    var a_straight:Boolean ? = true
    var interest:String? = null
    var b_lesb:Boolean ? = true
    var c_bisex:Boolean ? = true
    var d_gender:Boolean ? = true
    var e_gendermale:Boolean ? = true
    var f_statusMarried:Boolean ? = true
    var f_statusSingle:Boolean ? = true

    /**
     * Comma-separated ids of the selected interests, rebuilt from scratch on each Continue press.
     */
    var interestId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)
        // The `!!` throws if the activity's theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Built here because onUserPersonalSuccess needs it to store the login.
        session = SessionManager(applicationContext)
        // May be null if the launching intent lacks the extra, and the later `!!` uses would then
        // throw.
        userIdSession = intent.getStringExtra("userIdSession")

        // Woman stores sex "1", relabels the same-sex option as "Lesbian" and tints this button
        // while resetting Man.
        btnWoman.setOnClickListener {
            sex = "1"
            d_gender = true
            txtLesbianOrgay.setText("Lesbian")
            if (d_gender == true){
                btnWoman.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                btnMan.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                d_gender = false
            }else{
                btnWoman.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                d_gender = true
            }
        }

        // Man stores sex "0" and relabels the same-sex option as "Gay".
        btnMan.setOnClickListener {
            sex = "0"
            txtLesbianOrgay.setText("Gay")
            if (e_gendermale == true){
                btnMan.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                btnWoman.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                e_gendermale == false
            }else{
                btnWoman.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                e_gendermale = true
            }
        }

        // Married stores marital_status "1"; Single below stores "0". Each press tints the pressed
        // button and resets the other.
        btnMarried.setOnClickListener {
            marital_status = "1"
            f_statusMarried = true
            if (f_statusMarried == true){
                btnMarried.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                btnSingle.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                f_statusMarried = false
            }else{
                btnSingle.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                f_statusMarried = true
            }
        }

        btnSingle.setOnClickListener {
            marital_status = "0"
            f_statusSingle = true
            if (f_statusSingle == true){
                btnSingle.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                btnMarried.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                f_statusSingle = false
            }else{
                btnMarried.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                f_statusSingle = true
            }
        }

        // Lays the interest list out horizontally.
        val horizontalLayoutManager = LinearLayoutManager(this)
        horizontalLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvquiz.layoutManager = horizontalLayoutManager
        rvquiz.isNestedScrollingEnabled = true
        rvquiz.setHasFixedSize(true)

        // The three identity buttons act as one choice: Straight stores "0", Lesbian "1", Bisexual
        // "2". The pressed one is tinted and the other two are reset.
        fabStraight.setOnClickListener {
            a_straight = true
            interest = "Straight"
            sexual_identity = "0"
            if (a_straight == true){
                fabStraight.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                fabLesbian.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                fabBisexual.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                a_straight = false
            }else{
                fabStraight.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                a_straight = true
            }
        }

        fabLesbian.setOnClickListener {
            interest = "Lesbian"
            sexual_identity = "1"
            b_lesb = true
            if (b_lesb == true){
                fabLesbian.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                fabStraight.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                fabBisexual.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                b_lesb = false
            }else{
                fabLesbian.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                b_lesb = true
            }
        }

        fabBisexual.setOnClickListener {
            interest = "Bisexual"
            sexual_identity = "2"
            c_bisex = true
            if (c_bisex == true){
                fabBisexual.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                fabStraight.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                fabLesbian.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                c_bisex = false
            }else{
                fabBisexual.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                c_bisex = true
            }
        }

        // Declared outside the listener so the lambda can update it. It is reset at the start of
        // each press.
        var interestCount: Int? = 0
        btnContinue.setOnClickListener {
            // Rebuild the comma-separated list of selected interests on every press
            interestCount = 0
            interestId = ""

            // Until onDatingInterestSuccess has stored the list, nothing is selected and the dialog
            // below asks for an interest.
            for (interestDetail in mQuizInterest.orEmpty()){
                if (interestDetail.isSelected == true){
                    interestCount = interestCount?.plus(1)
                    // Only the first selected id is appended without a separator. For selected ids
                    // 3, 7 and 9 this builds "3", then "3,7", then "3,7,9".
                    if (interestCount!! > 1){
                        interestId += ","+interestDetail.id
                    }else{
                        interestId += interestDetail.id
                    }
                }
            }

            // All four answers must be present. With no interest selected, interestId stays empty
            // and the alert appears.
            if (TextUtils.isEmpty(sex) || TextUtils.isEmpty(sexual_identity) || TextUtils.isEmpty(interestId) || TextUtils.isEmpty(marital_status)){
                AlertDialog.Builder(this).setMessage("Please Select Appropriate Option").setCancelable(false).setPositiveButton("Ok"){ dialog, _ ->
                    dialog.dismiss()
                }.show()
            }else{
                // When offline, the press does nothing further and shows no message.
                if (InternetUtility.isInternet(applicationContext)) {
                    // A new presenter is built on each submission, so it carries the values
                    // current at that press.
                    mUserPersonalDetail = AddUserPersonalDetailPresenter(this, userIdSession!!, sex!!, sexual_identity!!, interestId, marital_status!!)
                    mUserPersonalDetail!!.callUserPersonalDetails()
                }

            }
        }

        // The list is requested only when online at creation. Otherwise mQuizInterest stays null,
        // and Continue can only show the alert.
        if (InternetUtility.isInternet(applicationContext)) {
            getAllInterest()
        }
    }

    /**
     * Checks connectivity again, then creates a fresh presenter for each request.
     */
    private fun getAllInterest(){
        if (InternetUtility.isInternet(applicationContext)) {
            mInterestPresenter = DatingInterestPresenter(this)
            mInterestPresenter!!.callInterest()
        }
    }

    /**
     * A new dialog is created on every call and overwrites the field.
     */
    override fun showDatingInterestProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog.setMessage("Loading Interest..")
        pDialog.isIndeterminate = false
        pDialog.setCancelable(false)
        pDialog.show()
    }

    override fun hideDatingInterestProgressBar() {
        pDialog.dismiss()
    }

    /**
     * Keeps the list for Continue and binds it through the adapter, replacing any earlier list.
     */
    override fun onDatingInterestSuccess(datinginterest: ArrayList<DatingInterestDetail>) {
        mQuizInterest = datinginterest
        mDatingInterestAdapter = DatingInterestAdapter(applicationContext,datinginterest)
        rvquiz.adapter = mDatingInterestAdapter
    }

    override fun onDatingInterestError() {

    }

    /**
     * Shows the failure message. The Ok button only closes the alert.
     */
    override fun onDatingInterestFail(message: String) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok"){ _, _ ->

        }.show()
    }

    override fun showUserPersonalProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog.setMessage("Please Wait..")
        pDialog.isIndeterminate = false
        pDialog.setCancelable(false)
        pDialog.show()
    }

    override fun hideUserPersonalProgressBar() {
        pDialog.dismiss()
    }

    /**
     * Opens the home screen, then stores the user id in the session. This activity is not
     * finished, so it stays on the back stack.
     */
    override fun onUserPersonalSuccess(success: String, message: String) {
        startActivity(Intent(this,HomeMainActivity::class.java))
        session.createLoginSession(userIdSession!!)
    }

    override fun onUserPersonalError() {

    }

    override fun onUserPersonalFail(message: String) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok"){ _, _ ->

        }.show()
    }

    /**
     * Closes this screen when the action bar's up arrow is pressed, then returns the superclass
     * result.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
