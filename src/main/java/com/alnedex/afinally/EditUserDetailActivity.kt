/*
 * Lets the signed-in user edit their dating preferences: gender, sexual identity, marital status,
 * profession, match distance and dating interests, starting from values passed in the launching
 * intent. onCreate turns the intent strings into codes held in sex, sexual_identity and status,
 * tints the matching buttons, and wires listeners that change those codes on tap. A
 * DatingInterestPresenter loads the interest list into mDatingInterest and a horizontal
 * RecyclerView. The Update button checks the form, joins the selected interests, starts
 * UpdateUserPresenter and passes the new values to the static callback. Both presenters report
 * back through the view methods, which share one pDialog field.
 */
package com.alnedex.afinally

import android.app.ProgressDialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

import com.alnedex.afinally.Adapter.DatingInterestEditUserAdapter
import com.alnedex.afinally.MVP.DatingInterestPresenter
import com.alnedex.afinally.MVP.DatingInterestView
import com.alnedex.afinally.MVP.UpdateUserPresenter
import com.alnedex.afinally.MVP.UpdateUserView
import com.alnedex.afinally.Model.DatingInterestDetail

import java.util.ArrayList

/**
 * Serves as the view for both presenters, so their progress, success and failure callbacks all
 * land on this activity.
 */
class EditUserDetailActivity : AppCompatActivity(), DatingInterestView, UpdateUserView {

    /**
     * Set only when the intent value matches a known label or a button is tapped. The update check
     * uses isInitialized, so a missing value raises a dialog instead of an exception.
     */
    lateinit var sex: String
    lateinit var status: String
    /**
     * The local gender declared in onCreate shadows this property, so the Woman and Man listeners
     * write to the local and not to this field.
     */
    lateinit var gender: String
    /**
     * Holds "0" for Straight, "1" for Lesbian or Gay and "2" for Bisexual. It stays null until the
     * intent or a tap sets it, and a null value fails the update check.
     */
    var sexual_identity: String? = null
    var profession: String? = null
    var userid: String? = null

    /**
     * Per-button toggle flags that the click listeners in onCreate read and flip.
     */
    var d_gender: Boolean? = true
    var e_gendermale: Boolean? = true
    var a_straight: Boolean? = true
    var b_lesb: Boolean? = true
    var c_bisex: Boolean? = true
    var f_statusMarried: Boolean? = true
    var f_statusSingle: Boolean? = true
    /**
     * Starts as the "interestin" extra, and the sexual identity buttons overwrite it. The value in
     * place when the list arrives is the one passed to the adapter.
     */
    var interest = ""
    /**
     * Both strings are cleared and rebuilt from the selected interests on every Update tap.
     */
    var interestId = ""
    var interestName = ""

    internal var cancel = false
    internal var focusView: View? = null

    internal lateinit var session: SessionManager

    /**
     * Stays null until onDatingInterestSuccess stores the server list. The Update listener reads
     * the isSelected flag of each item.
     */
    private var mDatingInterest: ArrayList<DatingInterestDetail>? = null
    private lateinit var mDatingInterestEditUserAdapter: DatingInterestEditUserAdapter

    private var mInterestPresenter: DatingInterestPresenter? = null
    private var mUpdatePresenter: UpdateUserPresenter? = null
    /**
     * One field shared by the interest and update progress dialogs. Each hide call dismisses
     * whichever dialog the latest show call created.
     */
    private lateinit var pDialog: ProgressDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_detail)
        val arrow = getResources().getDrawable(R.drawable.back)
        arrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Lets content lay out under the status bar while the layout insets stay stable.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)


        session = SessionManager(applicationContext)
        // Read from the stored session. It is later passed with !!, so the update needs a
        // signed-in session.
        userid = session.userDetails.get(SessionManager.KEY_ID)

        interest = getIntent().getStringExtra("interestin")

        var gender = getIntent().getStringExtra("genderdetails")
        var sexualIdentity = getIntent().getStringExtra("sexualidentity")
        var Profession = getIntent().getStringExtra("profession")
        var MaritalStatus = getIntent().getStringExtra("maritalStatus")
        var MatchKm = getIntent().getStringExtra("matchKm")


        // The gender label decides both the code and the wording of the same-sex option. For
        // example, "Woman" gives sex "1" and the text "Lesbian".
        if (gender == "Woman") {
            sex = "1"
            findViewById<TextView>(R.id.txtEditLesbianOrgay).setText("Lesbian")
            findViewById<Button>(R.id.btnWoman).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")))
        }
        if (gender == "Man") {
            sex = "0"

            findViewById<TextView>(R.id.txtEditLesbianOrgay).setText("Gay")
            findViewById<Button>(R.id.btnMan).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")))
        }



        // Lesbian and Gay share code "1" and the fabLesbian button. The text on that button
        // follows the gender, not this value.
        if (sexualIdentity == "Straight") {
            sexual_identity = "0"

            findViewById<FloatingActionButton>(R.id.fabStraight).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")))

        }
        if (sexualIdentity == "Lesbian") {
            sexual_identity = "1"
            findViewById<FloatingActionButton>(R.id.fabLesbian).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")))

        }
        if (sexualIdentity == "Gay") {
            sexual_identity = "1"

            findViewById<FloatingActionButton>(R.id.fabLesbian).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")))

        }
        if (sexualIdentity == "Bisexual") {
            sexual_identity = "2"

            findViewById<FloatingActionButton>(R.id.fabBisexual).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")))

        }

        // Marital status becomes "0" for Single or "1" for Married. Any other label leaves status
        // uninitialized until a button is tapped.
        if (MaritalStatus == "Single") {
            status = "0"

            findViewById<Button>(R.id.btnSingle).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")))

        }

        if (MaritalStatus == "Married") {
            status = "1"

            findViewById<Button>(R.id.btnMarried).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")))

        }

        profession = Profession
        findViewById<EditText>(R.id.etProf).setText(profession)

        // Every user starts at a 500 km maximum.
        findViewById<SeekBar>(R.id.sbDistance).setMax(500)
        // isPremium is turned into a string and parsed, so only a value that reads "true" (case
        // ignored) raises the limit. A value of 1, for example, keeps the 500 cap.
        if (MyApplication.userProfile.isPremium.toString().toBoolean()) {
            //Premium User can set 5000 km Radius
            findViewById<SeekBar>(R.id.sbDistance).setMax(5000)
        }

        findViewById<SeekBar>(R.id.sbDistance).setProgress(0)
        // Only a positive stored distance updates the label and the bar. The SeekBar clamps
        // progress to its max, so "750" for a non-premium user puts the bar at 500 while the label
        // still reads 750.
        if (!MatchKm.equals("") && MatchKm.toInt() > 0) {
            findViewById<TextView>(R.id.tvDistance)!!.setText("Change The Distance : " + MatchKm.toInt() + " Kms")
            findViewById<SeekBar>(R.id.sbDistance).setProgress(MatchKm.toInt())
        }


        findViewById<SeekBar>(R.id.sbDistance)!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Writes the captured local MatchKm, so the Update listener sends the latest
                // slider value as a string, such as "120".
                MatchKm = "" + progress

                findViewById<TextView>(R.id.tvDistance)!!.setText("Change The Distance : " + progress + " Kms")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        // A tap sets the code to "1" and the label to "Lesbian", highlights Woman and resets Man
        // to white.
        findViewById<Button>(R.id.btnWoman).setOnClickListener({ view: View? ->
            gender = "Woman"
            sex = "1"
            Log.e("sex", sex)

            d_gender = true
            findViewById<TextView>(R.id.txtEditLesbianOrgay).setText("Lesbian")

            if (d_gender == true) {


                findViewById<Button>(R.id.btnWoman).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")));

                findViewById<Button>(R.id.btnMan).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));

                d_gender = false


            } else {
                findViewById<Button>(R.id.btnWoman).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));

                d_gender = true
            }

        })
        // A tap sets the code to "0" and the label to "Gay", and highlights Man while Woman is
        // reset to white.
        findViewById<Button>(R.id.btnMan).setOnClickListener({ view: View? ->
            gender = "Man"
            sex = "0"
            Log.e("sex", sex)

            findViewById<TextView>(R.id.txtEditLesbianOrgay).setText("Gay")
            if (e_gendermale == true) {

                findViewById<Button>(R.id.btnMan).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")));

                findViewById<Button>(R.id.btnWoman).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));

                e_gendermale == false


            } else {

                findViewById<Button>(R.id.btnWoman).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));

                e_gendermale = true
            }
        })


        // Selecting Married sets status to "1" and highlights this button over Single. The Single
        // listener below mirrors this with "0".
        findViewById<Button>(R.id.btnMarried).setOnClickListener({ view: View? ->
            status = "1"
            f_statusMarried = true

            if (f_statusMarried == true) {

                findViewById<Button>(R.id.btnMarried).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")));

                findViewById<Button>(R.id.btnSingle).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));

                f_statusMarried = false


            } else {

                findViewById<Button>(R.id.btnSingle).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));

                f_statusMarried = true
            }

        })

        findViewById<Button>(R.id.btnSingle).setOnClickListener({ view: View? ->
            status = "0"
            f_statusSingle = true

            if (f_statusSingle == true) {

                findViewById<Button>(R.id.btnSingle).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")));
                findViewById<Button>(R.id.btnMarried).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                f_statusSingle = false


            } else {
                findViewById<Button>(R.id.btnMarried).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                f_statusSingle = true
            }

        })


        // Each of the three identity buttons sets interest and sexual_identity together,
        // highlights itself and resets the other two to white, so only one appears selected.
        findViewById<FloatingActionButton>(R.id.fabStraight).setOnClickListener({ view: View? ->

            a_straight = true
            interest = "Straight"
            sexual_identity = "0"

            if (a_straight == true) {

                findViewById<FloatingActionButton>(R.id.fabStraight).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")));
                findViewById<FloatingActionButton>(R.id.fabLesbian).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                findViewById<FloatingActionButton>(R.id.fabBisexual).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));

                a_straight = false


            } else {

                findViewById<FloatingActionButton>(R.id.fabStraight).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                a_straight = true


            }
            Log.e("sexual", sexual_identity)

        })
        findViewById<FloatingActionButton>(R.id.fabBisexual).setOnClickListener({ view: View? ->

            interest = "Bisexual"
            sexual_identity = "2"
            c_bisex = true

            if (c_bisex == true) {

                findViewById<FloatingActionButton>(R.id.fabBisexual).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")));
                findViewById<FloatingActionButton>(R.id.fabStraight).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                findViewById<FloatingActionButton>(R.id.fabLesbian).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));

                c_bisex = false


            } else {

                findViewById<FloatingActionButton>(R.id.fabBisexual).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                c_bisex = true


            }
            Log.e("sexual", sexual_identity)
        })

        findViewById<FloatingActionButton>(R.id.fabLesbian).setOnClickListener({ view: View? ->

            interest = "Lesbian"
            sexual_identity = "1"
            b_lesb = true

            if (b_lesb == true) {

                findViewById<FloatingActionButton>(R.id.fabLesbian).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffcdcd")));
                findViewById<FloatingActionButton>(R.id.fabStraight).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                findViewById<FloatingActionButton>(R.id.fabBisexual).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));

                b_lesb = false


            } else {

                findViewById<FloatingActionButton>(R.id.fabLesbian).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                b_lesb = true


            }
            Log.e("sexual", sexual_identity)
        })

        // Scroll to the bottom of the form when the profession field gains or loses focus
        findViewById<EditText>(R.id.etProf).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Runs 200 ms later so the measurement uses the layout after the focus change, not
                // before it.
                findViewById<ScrollView>(R.id.slView)!!.postDelayed({
                    val lastChild = findViewById<ScrollView>(R.id.slView)!!.getChildAt(findViewById<ScrollView>(R.id.slView)!!.childCount - 1)
                    val bottom = lastChild.bottom + findViewById<ScrollView>(R.id.slView)!!.paddingBottom
                    val sy = findViewById<ScrollView>(R.id.slView)!!.scrollY
                    val sh = findViewById<ScrollView>(R.id.slView)!!.height
                    // The distance from the current visible bottom to the content bottom. For
                    // example, bottom 1800 with scrollY 400 and height 1000 gives 400, which
                    // scrolls down by 400. A negative value scrolls up.
                    val delta = bottom - (sy + sh)


                    findViewById<ScrollView>(R.id.slView)!!.smoothScrollBy(0, delta)


                }, 200)
            }
        })


        // Counters decide where commas go and are reset on every tap. Only the first selected id
        // and name have no leading comma. Selected ids 3 and 7 named A and B give interestId "3,7"
        // and interestName "A,B".
        var idCount: Int? = 0
        var nameCount: Int? = 0
        // Counters and strings are reset here so repeated taps do not add to the previous result.
        findViewById<Button>(R.id.btnUpdate).setOnClickListener({ v: View? ->

            try {
                idCount = 0
                nameCount = 0
                interestId = ""
                interestName = ""
                // Build comma-separated ids and names of the selected interests
                for (popItem in mDatingInterest!!) {
                    if (popItem.isSelected) {
                        idCount = idCount?.plus(1)
                        nameCount = nameCount?.plus(1)

                        // Both counters rise together, so this branch matches only the first
                        // selected item.
                        if (idCount!! <= 1 && nameCount!! <= 1) {
                            interestId = interestId + popItem.id;
                            interestName = interestName + popItem.name;
                        } else {
                            interestId = interestId + "," + popItem.id;
                            interestName = interestName + "," + popItem.name
                        }
                    }
                }

                val professionText = findViewById<EditText>(R.id.etProf).getText().toString()

                // Checks run in order: profession, then the three codes, then interests. Only the
                // first failing check is reported.
                if (TextUtils.isEmpty(professionText)) {
                    findViewById<EditText>(R.id.etProf).requestFocus()
                    findViewById<EditText>(R.id.etProf).setError(getString(R.string.error_field_required))
                    focusView = findViewById<EditText>(R.id.etProf)
                    cancel = true
                } else if (sexual_identity == null || !::sex.isInitialized
                    || !::status.isInitialized || TextUtils.isEmpty(sex)
                    || TextUtils.isEmpty(sexual_identity) || TextUtils.isEmpty(status)
                ) {

                    // Shown when sex, sexual identity or status is missing or empty, so none of
                    // them reach the presenter unset.
                    AlertDialog.Builder(this).setMessage("Please select appropriate options.")
                        .setPositiveButton("Ok") { dialogInterface, i ->

                        }.show()
                } else if (interestId == null || TextUtils.isEmpty(interestId)) {
                    // Shown when no interest item is selected, because the joined id string is
                    // then empty.
                    AlertDialog.Builder(this).setMessage("Please select what are you looking for?")
                        .setPositiveButton("Ok") { dialogInterface, i ->

                        }.show()
                } else {
                    // With no connection the tap does nothing and shows no message.
                    if(InternetUtility.isInternet(applicationContext)){
                        // A new presenter is built on each tap with the current values, including
                        // the slider distance in MatchKm.
                        mUpdatePresenter =
                            UpdateUserPresenter(this, userid!!, sex, sexual_identity!!, status, interestId, professionText, MatchKm)
                        mUpdatePresenter!!.callUpdateUserDetails()

                        // Runs right after the request is started, before any result arrives. The
                        // listener gets the new values and the joined interest names whether or
                        // not the server accepts them.
                        onUserDetaisCallback!!.getUpdatedUserInfo(
                            sex,
                            sexual_identity!!,
                            status,
                            professionText,
                            interestName,
                            MatchKm
                        )

                    }
                }
            } catch (e: Exception) {
                // Any exception in the listener ends up here and is only printed. This includes
                // reading mDatingInterest before the list has loaded, and nothing is sent in that
                // case.
                e.printStackTrace()
            }

        })


        // A horizontal list that scrolls sideways inside the vertical form.
        val firstViewLayoutManager =
            LinearLayoutManager(this)
        firstViewLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        findViewById<RecyclerView>(R.id.rvquiz).setLayoutManager(firstViewLayoutManager)
        findViewById<RecyclerView>(R.id.rvquiz).setNestedScrollingEnabled(true)
        findViewById<RecyclerView>(R.id.rvquiz).setHasFixedSize(true)
        // Called after the RecyclerView is configured, so the adapter set on success attaches to a
        // ready list.
        getAllInterest()
    }



    /**
     * Does nothing when offline, so mDatingInterest stays null and Update cannot build interest
     * ids.
     */
    private fun getAllInterest() {
        if (InternetUtility.isInternet(applicationContext)) {
            mInterestPresenter = DatingInterestPresenter(this)
            mInterestPresenter!!.callInterest()
        }
    }

    companion object {
        /**
         * Kept in the companion so a caller can register it before this activity is created. It
         * stays set across instances until it is replaced.
         */
        private var onUserDetaisCallback: OnUserDetailCallack? = null
    }

    /**
     * Receives the codes, profession, comma-joined interest names and distance string sent to the
     * server.
     */
    interface OnUserDetailCallack {
        fun getUpdatedUserInfo(
            sex: String,
            sexual_identity: String,
            status: String,
            pro: String,
            interestname: String,
            matchKm: String
        )
    }

    /**
     * Replaces the single shared listener that the Update button notifies.
     */
    internal fun setUserDetailCallack(onUserDetailCallack: OnUserDetailCallack) {
        onUserDetaisCallback = onUserDetailCallack
    }

    /**
     * Builds a new non-cancelable dialog for each request and stores it in the shared pDialog.
     */
    override fun showUpdateUserViewProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog.setMessage("Please Wait..")
        pDialog.setIndeterminate(false)
        pDialog.setCancelable(false)
        pDialog.show()
    }

    override fun hideUpdateUserViewProgressBar() {
        pDialog.dismiss()
    }

    /**
     * Closes the screen only after the user confirms the server message.
     */
    override fun onUpdateUserViewSuccess(success: String, message: String) {
        AlertDialog.Builder(this).setMessage(message)
            .setPositiveButton("Ok") { dialogInterface, i ->
                dialogInterface.dismiss()
                finish()
            }.show()
    }

    override fun onUpdateUserViewError() {
    }

    /**
     * Shows the server message and leaves the form open so it can be changed and sent again.
     */
    override fun onUpdateUserViewFail(message: String) {
        AlertDialog.Builder(this).setMessage(message)
            .setPositiveButton("Ok") { dialogInterface, i ->

            }.show()
    }

    /**
     * Overwrites pDialog, so a later hide dismisses this dialog.
     */
    override fun showDatingInterestProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog.setMessage("Loading Interest..")
        pDialog.setIndeterminate(false)
        pDialog.setCancelable(false)
        pDialog.show()
    }

    override fun hideDatingInterestProgressBar() {
        pDialog.dismiss()
    }

    /**
     * Stores the list that the Update listener scans and gives the adapter the same list objects,
     * so selections made in the adapter show up in isSelected.
     */
    override fun onDatingInterestSuccess(datinginterest: ArrayList<DatingInterestDetail>) {
        mDatingInterest = datinginterest;
        mDatingInterestEditUserAdapter =
            DatingInterestEditUserAdapter(applicationContext, datinginterest, interest)
        findViewById<RecyclerView>(R.id.rvquiz).adapter = mDatingInterestEditUserAdapter
    }

    override fun onDatingInterestError() {
    }

    override fun onDatingInterestFail(message: String) {
        AlertDialog.Builder(this).setMessage(message)
            .setPositiveButton("Ok") { dialogInterface, i ->

            }.show()
    }

    /**
     * Closes the activity before deferring to the default up handling.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
