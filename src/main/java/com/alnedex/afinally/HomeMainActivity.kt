/*
 * Runs the signed-in home screen. It reads the stored user id from SessionManager and asks
 * UserProfilePresenter for that user's profile, which reports back through the UserProfileView
 * callbacks. Only when the profile arrives does initView fill content_main with a Match fragment.
 * Three toolbar tabs then swap content_main among Nearby, Match and Chat and recolour themselves
 * so the chosen tab shows hometitlecolor. The screen also moves the Firebase topic subscription
 * from new users to registered users and sends the device token when online, and it leaves the app
 * only after two back presses within two seconds.
 */
package com.alnedex.afinally

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.alnedex.afinally.Fragment.Chat
import com.alnedex.afinally.Fragment.Match
import com.alnedex.afinally.Fragment.Nearby
import com.alnedex.afinally.MVP.FirebaseIdPresenter
import com.alnedex.afinally.MVP.UserProfilePresenter
import com.alnedex.afinally.MVP.UserProfileView
import com.alnedex.afinally.Model.UserProfile

class HomeMainActivity : AppCompatActivity(), UserProfileView {
    internal lateinit var session: SessionManager
    /**
     * Holds the fragment last picked by a tab or by initView; each pick makes a new instance and
     * commits it into content_main.
     */
    internal var fragment:Fragment? = null
    lateinit var tvNearby: TextView
    lateinit var tvMatch: TextView
    lateinit var ivHeart: ImageView
    lateinit var ivUser: ImageView
    var userid: String? = null
    private var userProfilePresenter: UserProfilePresenter? = null
    private var pDialog: ProgressDialog? = null
    private var mManager: FragmentManager? = null
    private var mContext: Context? = null
    lateinit var mFirebaseTokenPresenter: FirebaseIdPresenter

    /**
     * Armed by the first back press and cleared by a delayed task 2000 ms later; a second press
     * while it is true leaves the app.
     */
    internal var doubleBackToExitPressedOnce: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_main)

        session = SessionManager(applicationContext)
        // A stored KEY_ID is required here, because the `!!` on the next call throws if it is
        // absent.
        userid = session.userDetails.get(SessionManager.KEY_ID)
        // The profile request starts before the toolbar is wired. If there is no connection,
        // getProfile sends nothing, so initView is never reached and content_main stays empty.
        getProfile(userid!!)

        mManager = supportFragmentManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window
        }
        mContext = applicationContext

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Inflated with no parent and added to the toolbar by hand, so the tab views below are
        // looked up in this view rather than in the activity.
        var view = getLayoutInflater().inflate(R.layout.actionlayout_home, null)
        findViewById<Toolbar>(R.id.toolbar).addView(view)

        tvNearby = view.findViewById(R.id.tvNearby)
        tvMatch = view.findViewById(R.id.tvMatch)
        ivUser = view.findViewById(R.id.ivUser)
        ivHeart = view.findViewById(R.id.ivHeart)

        // Match starts highlighted to agree with initView, which loads the Match fragment once the
        // profile arrives.
        tvMatch.setTextColor(resources.getColor(R.color.hometitlecolor))

        // Shared by the three tab listeners: each one assigns a new fragment first and then calls
        // this to replace whatever content_main shows.
        val initiateFragmentView = {
            if (fragment != null) {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.content_main, fragment!!)
                        .commit()
            }
        }

        tvNearby.setOnClickListener {
            fragment = Nearby()
            initiateFragmentView()
            tvNearby.setTextColor(resources.getColor(R.color.hometitlecolor))
            tvMatch.setTextColor(resources.getColor(R.color.hometoptextcolor))
            ivHeart.setColorFilter(resources.getColor(R.color.hometoptextcolor))
        }

        tvMatch.setOnClickListener {
            fragment = Match()
            initiateFragmentView()
            tvMatch.setTextColor(resources.getColor(R.color.hometitlecolor))
            tvNearby.setTextColor(resources.getColor(R.color.hometoptextcolor))
            ivHeart.setColorFilter(resources.getColor(R.color.hometoptextcolor))
        }

        // The Chat tab is an image, so it is highlighted with a colour filter instead of a text
        // colour.
        ivHeart.setOnClickListener {
            fragment = Chat()
            initiateFragmentView()
            tvMatch.setTextColor(resources.getColor(R.color.hometoptextcolor))
            tvNearby.setTextColor(resources.getColor(R.color.hometoptextcolor))
            ivHeart.setColorFilter(resources.getColor(R.color.hometitlecolor))
        }

        //Switch Firebase topics and save the Firebase token to the server
        FirebaseMessaging.getInstance().unsubscribeFromTopic(CommonUtilities.FIREBASE_TOPIC_NEW_USER)
        FirebaseMessaging.getInstance().subscribeToTopic(CommonUtilities.FIREBASE_TOPIC_REGISTERED_USERS)

        if (InternetUtility.isInternet(this)){
            // The token is read at once and must already be non-null here, or the `!!` throws.
            mFirebaseTokenPresenter = FirebaseIdPresenter(userid!!, FirebaseInstanceId.getInstance().token!!)
            mFirebaseTokenPresenter.callSaveFirebaseToken()
        }
    }

    /**
     * Called from onUserProfileViewSuccess, so the first fragment appears only after the profile
     * is stored in MyApplication.
     */
    fun initView() {
        fragment = Match()
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.content_main, fragment!!)
                    .commit()
        }
    }

    fun onUserProfile(view: View) {
        startActivity(Intent(this, ProfileActivity::class.java))
    }

    /**
     * Does not call super: the second press sends a home-screen intent and finishes this activity,
     * so earlier screens on the back stack are not shown.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(startMain)
            finish()
            return
        }

        this.doubleBackToExitPressedOnce = true
        val snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.mRootMain), "Press again to exit", Snackbar.LENGTH_LONG)
                .setAction("", null)
        snackbar.setActionTextColor(resources.getColor(R.color.colorAccent))
        val snackbarView = snackbar.view
        snackbarView.setBackgroundColor(resources.getColor(R.color.divider))
        // Uses the support library's internal id for the Snackbar's message view to recolour its
        // text.
        val textView = snackbarView.findViewById(android.support.design.R.id.snackbar_text) as TextView
        textView.setTextColor(resources.getColor(R.color.blacktext))
        snackbar.show()

        // The 2000 ms delay is the window in which a second press counts as exit. The Handler
        // posts to this thread's looper, the UI thread here.
        Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000.toLong())

    }

    private fun getProfile(userid: String) {
        if (InternetUtility.isInternet(applicationContext)) {
            userProfilePresenter = UserProfilePresenter(this, userid)
            userProfilePresenter!!.getUserProfile()
        }
    }

    /**
     * A new dialog is built on each call. hideUserProfileViewProgressBar needs this to have run
     * first, because its `!!` throws on a null pDialog.
     */
    override fun showUserProfileViewProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Loading Profile...")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideUserProfileViewProgressBar() {
        pDialog!!.dismiss()
    }

    override fun onUserProfileViewSuccess(userdetail: ArrayList<UserProfile>) {
        // Only the first entry is kept; an empty list throws IndexOutOfBoundsException before any
        // fragment loads.
        MyApplication.userProfile = userdetail.get(0)

        //Show ads for non-premium users
        if (!java.lang.Boolean.parseBoolean(java.lang.String.valueOf(MyApplication.userProfile!!.isPremium))) {
            SettingsManager(mContext!!).isHideSponsorAd = false
            SettingsManager(mContext!!).isHideVideoAd = false
        }
        initView()
    }

    /**
     * Neither this nor onUserProfileViewFail loads a fragment, so a failed profile load leaves
     * content_main empty.
     */
    override fun onUserProfileViewError() {}

    override fun onUserProfileViewFail() {}
}
