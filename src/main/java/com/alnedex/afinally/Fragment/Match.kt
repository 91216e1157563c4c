/*
 * Shows a swipeable deck of match profiles, sends likes and dislikes through presenters, lets
 * premium users undo swipes, and asks for a rewarded video ad when SettingsManager reports the
 * swipe limit. initUI wires the deck and buttons, then checks Play services, builds the location
 * client, checks location settings, asks for permission and runs the getLocation task. Once that
 * task has coordinates, it schedules a repeating alarm and requests matches, and
 * onDatingMatchSuccess fills mMatchData and the adapter. Each swipe indexes mMatchData by the
 * card's stableId, pushes the card onto mSwipeBackData, updates swipeCount (also stored in
 * SettingsManager) and runs checkSwipeLock. The Vungle callbacks reset that count, and all
 * progress dialogs share the single pDialog field.
 */
package com.alnedex.afinally.Fragment

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.daprlabs.aaron.swipedeck.SwipeDeck
import com.facebook.FacebookSdk
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.alnedex.afinally.Adapter.SwipeDeckAdapter
import com.alnedex.afinally.BuyPackageActivity
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.InternetUtility
import com.alnedex.afinally.MVP.DatingMatchPresenter
import com.alnedex.afinally.MVP.DatingMatchView
import com.alnedex.afinally.MVP.DisLikePresenter
import com.alnedex.afinally.MVP.DisLikeView
import com.alnedex.afinally.MVP.LikePresenter
import com.alnedex.afinally.MVP.LikeView
import com.alnedex.afinally.MVP.UserSwipeBackPresenter
import com.alnedex.afinally.MVP.UserSwipeBackView
import com.alnedex.afinally.Model.DatingMatchDetails
import com.alnedex.afinally.MyApplication
import com.alnedex.afinally.R
import com.alnedex.afinally.SessionManager
import com.alnedex.afinally.SettingsManager
import com.alnedex.afinally.receiver.MyAlarmReceiver
import com.vungle.warren.AdConfig
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

import java.util.ArrayList
import java.util.Calendar

/**
 * Implements the Google API client callbacks, the location listener, four presenter views and
 * three Vungle callback interfaces, so each asynchronous result arrives as a method call on this
 * fragment.
 */
class Match : Fragment(), GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, DatingMatchView, LikeView, DisLikeView, InitCallback, PlayAdCallback, LoadAdCallback, UserSwipeBackView {
    /**
     * Count of right swipes on non-ad cards. Most changes are also written to
     * SettingsManager.swipeCount so the value survives restarts. The ad callbacks and the Skip
     * button set it to 0, and an undo lowers it by one.
     */
    var swipeCount = 0
    lateinit var swipeDeck: SwipeDeck


    lateinit var emptyImage: ImageView
    lateinit var fabLove: FloatingActionButton
    lateinit var fabPass: FloatingActionButton
    private lateinit var adapter: SwipeDeckAdapter
    lateinit var fabBack: FloatingActionButton
    lateinit var llfabBack: LinearLayout
    lateinit var llEmpty: LinearLayout
    lateinit var objSettingsManger: SettingsManager
    lateinit var datingmatchApiPresenter: DatingMatchPresenter
    lateinit var swipeBackApiPresenter: UserSwipeBackPresenter
    lateinit var mLikePresenter: LikePresenter
    lateinit var mDisLikePresenter: DisLikePresenter
    /**
     * Cards behind the deck. The swipe handlers use the card's stableId directly as an index into
     * this list, so the list must follow the adapter's order.
     */
    private var mMatchData: ArrayList<DatingMatchDetails> = ArrayList()
    private var mReloadMatchData: ArrayList<DatingMatchDetails> = ArrayList()
    /**
     * Stack of swiped non-ad cards, newest last. swipeBack pops from the end, and the size of this
     * list decides whether the back row stays visible on an empty deck.
     */
    private var mSwipeBackData: ArrayList<DatingMatchDetails> = ArrayList()

    internal lateinit var session: SessionManager
    var userid: String? = null
    internal var locationFlag = false // set while retrying to get the last location
    /**
     * Both coordinates stay 0.0 until getLocation finds a last known location. They are then used
     * for the match request, the swipe-back request and the alarm extras.
     */
    private var latitude: Double = 0.toDouble() // latitude
    private var longitude: Double = 0.toDouble()

    private var mGoogleApiClient: GoogleApiClient? = null
    private var mcontext: Context? = null
    private var mLocationRequest: LocationRequest? = null
    internal lateinit var result: PendingResult<LocationSettingsResult>
    /**
     * One progress dialog slot shared by the match, swipe-back, location and ad-loading flows.
     * Each show replaces the reference, so a hide dismisses whichever dialog was shown last.
     */
    private var pDialog: ProgressDialog? = null
    private var mRequestingLocationUpdates: Boolean = false
    lateinit var builder: AlertDialog.Builder
    /**
     * Holds the latest swipe-limit dialog. The ad error callbacks dismiss it when it is non-null.
     */
    var watchAdDialog: AlertDialog? = null

    private val UPDATE_INTERVAL = 1000 * 60 // 60000ms and update location every 60 seconds
    private val FATEST_INTERVAL = 1000 * 60
    private val DISPLACEMENT = 5 // 5 meters displacement for updating location

    private val PLAY_SERVICES_RESOLUTION_REQUEST = 2000
    /**
     * Request code that onRequestPermissionsResult matches to recognise the request made by
     * checkAndRequestLocationPermissions.
     */
    private val MULTIPLE_PERMISSIONS = 2

    /**
     * onSuccess fills in these options once the ad SDK is ready, and every playAd call then passes
     * them.
     */
    private var adConfig: AdConfig = AdConfig()

    val LOG_TAG = "VungleImplement"


    /**
     * All setup happens in initUI. Whenever the view is recreated, including the detach and attach
     * in onUserSwipeBackSuccess, the location lookup and the match request run again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_match, container, false)
        initUI(view)
        return view
    }

    /**
     * mcontext is captured here. onAttach runs before onCreateView, and initUI's mcontext!!
     * depends on that order.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mcontext = context
    }

    /**
     * Binds the views, loads session and settings, starts the ad SDK and wires the swipe and
     * button handlers. It then starts the location flow, which ends in the match request.
     */
    private fun initUI(view: View) {
        swipeDeck = view.findViewById(R.id.swipe_deck)
        fabLove = view.findViewById(R.id.fabLove)
        fabPass = view.findViewById(R.id.fabPass)
        fabBack = view.findViewById(R.id.fabBack)
        llfabBack = view.findViewById(R.id.llFabBack)
        llEmpty = view.findViewById(R.id.llEmpty)

        emptyImage = view.findViewById(R.id.emptyImage)

        // userid comes from the stored session. The swipe handlers and swipeBack use userid!!, so
        // a session without an id throws there.
        session = SessionManager(mcontext!!)
        userid = session.userDetails.get(SessionManager.KEY_ID)

        objSettingsManger = SettingsManager(mcontext!!)

        initSDK()

        // Restores the stored count so the swipe limit carries over between visits.
        swipeCount = objSettingsManger.swipeCount

        swipeDeck.setCallback(object : SwipeDeck.SwipeDeckCallback {
            override fun cardSwipedLeft(stableId: Long) {
                // The dislike is sent before the ad check, so ad cards also get a dislike request
                // with their id.
                sendDisLike(userid!!, mMatchData.get(stableId.toInt()).id)
                // isAd is text parsed with parseBoolean, so only "true" in any letter case marks
                // an ad. Null or any other text counts as a normal profile.
                if (!java.lang.Boolean.parseBoolean(mMatchData.get(stableId.toInt()).isAd)) {
                    mSwipeBackData.add(mMatchData.get(stableId.toInt()))
                }
                // Left swipes do not raise swipeCount, but the lock check still runs because the
                // lock state is read from settings. On the last card checkStackIsEmpty shows the
                // empty layout instead, so no ad dialog covers an empty deck.
                if (!checkStackIsEmpty(stableId.toInt())) {
                    checkSwipeLock()
                }
            }

            override fun cardSwipedRight(stableId: Long) {
                // Evaluated first, so the empty layout appears even when the last card is an ad.
                val isLastSwiped = checkStackIsEmpty(stableId.toInt())
                // Right-swiping an ad opens its adUrl in a browser instead of sending a like, and
                // the count stays unchanged. If no app can open the link, the exception is only
                // printed.
                if (java.lang.Boolean.parseBoolean(mMatchData.get(stableId.toInt()).isAd)) {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mMatchData.get(stableId.toInt()).adUrl))
                    try {
                        startActivity(browserIntent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                } else {
                    sendLike(userid!!, mMatchData.get(stableId.toInt()).id)
                    mSwipeBackData.add(mMatchData.get(stableId.toInt()))

                    // Only real likes raise the count. For example, a stored 4 becomes 5 and is
                    // saved at once.
                    swipeCount++
                    objSettingsManger.swipeCount = swipeCount
                    if (!isLastSwiped) {
                        checkSwipeLock()
                    }
                }
            }
        })
        // Overlay views the deck shows for left and right swipes.
        swipeDeck.setLeftImage(R.id.ivPass)
        swipeDeck.setRightImage(R.id.ivLove)
        fabPass.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The pass and love buttons swipe the top card through the deck itself rather than
                // changing mMatchData directly.
                swipeDeck.swipeTopCardLeft(5000)
            }
        })
        fabLove.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                swipeDeck.swipeTopCardRight(5000)

            }
        })
        fabBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // isPremium is turned into text and parsed, so only a value whose text is "true"
                // counts as premium. Anyone else is sent to the purchase screen.
                if (java.lang.Boolean.parseBoolean(MyApplication.userProfile.isPremium.toString())) {
                    // An undo gives one swipe back toward the limit but never goes below 0. For
                    // example, 3 becomes 2, and 0 stays 0.
                    if (swipeCount > 0) {
                        swipeCount--
                        objSettingsManger.swipeCount = swipeCount
                    }
                    swipeBack()
                } else {
                    startActivity(Intent(mcontext, BuyPackageActivity::class.java))
                }
            }

        })


        // Without Play services the client is never built, so no location and no match request
        // follow. checkPlayServices has already shown a dialog or a toast.
        if (checkPlayServices()) {
            // Building the GoogleApi client
            buildGoogleApiClient()

            // Creating location request object
            createLocationRequest()
            // The settings check asks for high accuracy. When a settings change is needed, the
            // system resolution dialog is started with request code 1000, and any other outcome is
            // ignored.
            val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
            result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build())
            result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
                override fun onResult(result: LocationSettingsResult) {
                    val status = result.status
                    when (status.statusCode) {
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        }
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                            status.startResolutionForResult(this@Match.activity, 1000)

                        } catch (e: IntentSender.SendIntentException) {
                            // Ignore the error.
                        }

                    }
                }

            })

            // Runtime permissions exist only from Android M, so older devices start the task at
            // once. When permission has to be requested first, onRequestPermissionsResult starts
            // the task later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkAndRequestLocationPermissions()) {
                    getLocation().execute()

                }
            } else {
                getLocation().execute()

            }

        }


    }

    /**
     * Returns true when id is the last index or beyond; for example, with 5 cards, ids 4 and up
     * count. In that case it hides the like and pass buttons and shows the empty layout. The back
     * row reappears only if mSwipeBackData holds something to undo.
     */
    fun checkStackIsEmpty(id: Int): Boolean {
        if (id >= mMatchData.size - 1) {
            fabLove.visibility = View.GONE
            fabPass.visibility = View.GONE
            llfabBack.visibility = View.GONE
            llEmpty.visibility = View.VISIBLE
            displayNoItemImage()
            if (mSwipeBackData.size > 0) {
                llfabBack.visibility = View.VISIBLE
            }
            return true
        }
        return false
    }

    /**
     * Creates a new presenter on each call, and the results come back through the DatingMatchView
     * methods below. With no connection nothing is requested, and nothing is shown to the user.
     */
    private fun getAllMatch(user_id: String, latitude: Double, longitude: Double) {
        if (InternetUtility.isInternet(mcontext!!)) {
            datingmatchApiPresenter = DatingMatchPresenter(this, user_id, latitude, longitude)
            datingmatchApiPresenter.callDatingMatchDetails()
        }

    }

    /**
     * Likes and dislikes are fire-and-forget: their view callbacks below are empty, so a failure
     * is neither shown nor retried.
     */
    private fun sendLike(user_id: String, partner_id: String) {
        if (InternetUtility.isInternet(mcontext!!)) {
            mLikePresenter = LikePresenter(this, user_id, partner_id)
            mLikePresenter.callUserLike()
        }
    }

    private fun sendDisLike(user_id: String, partner_id: String) {
        if (InternetUtility.isInternet(mcontext!!)) {
            mDisLikePresenter = DisLikePresenter(this, user_id, partner_id)
            mDisLikePresenter.callUserDisLike()
        }
    }

    /**
     * Replaces pDialog with a non-cancelable dialog. hideDatingMatchProgressBar dismisses it
     * through the same field, so it must come after this call.
     */
    override fun showDatingMatchProgressBar() {
        pDialog = ProgressDialog(mcontext)
        pDialog!!.setMessage("Loading match..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideDatingMatchProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * Only a non-empty list rebuilds the adapter and shows the buttons. mMatchData is replaced
     * either way.
     */
    override fun onDatingMatchSuccess(matchdetails: ArrayList<DatingMatchDetails>) {
        mMatchData = ArrayList()
        mMatchData = matchdetails
        if (mMatchData.size > 0) {
            var nonAdList = ArrayList<DatingMatchDetails>()
            // nonAdList collects the non-ad entries. If every entry is an ad, nonAdList stays empty
            // and the unfiltered list is kept, so the deck is never built from an empty list.
            if (objSettingsManger.isHideSponsorAd) {
                mMatchData.forEach {
                    if (!java.lang.Boolean.parseBoolean(it.isAd)) {
                        nonAdList.add(it)
                    }
                }
                if (nonAdList.size > 0) {
                    mMatchData = nonAdList
                }
            }

            fabLove.visibility = View.VISIBLE
            fabPass.visibility = View.VISIBLE
            fabBack.visibility = View.VISIBLE
            llEmpty.visibility = View.GONE
            // The adapter is built from mMatchData, which keeps the card positions in line with
            // the indices used by the swipe handlers.
            adapter = SwipeDeckAdapter(context!!, mMatchData)
            swipeDeck.adapter = adapter


            // Brings the buttons above the deck so they are not covered by the cards.
            fabPass.bringToFront()
            fabLove.bringToFront()
            fabBack.bringToFront()
        }

    }

    /**
     * Failure and error get the same empty state, including a hidden back row, so no undo is
     * offered.
     */
    override fun onDatingMatchFail() {
        fabBack.visibility = View.GONE
        fabLove.visibility = View.GONE
        fabPass.visibility = View.GONE
        llfabBack.visibility = View.GONE
        llEmpty.visibility = View.VISIBLE
        displayNoItemImage()
    }

    override fun onDatingMatchError() {
        fabBack.visibility = View.GONE
        fabLove.visibility = View.GONE
        fabPass.visibility = View.GONE
        llfabBack.visibility = View.GONE
        llEmpty.visibility = View.VISIBLE
        displayNoItemImage()
    }

    override fun showLikeViewProgressBar() {

    }

    override fun hideLikeViewProgressBar() {

    }

    override fun onLikeViewSuccess(success: String, message: String) {

    }

    override fun onLikeViewFail(message: String) {

    }

    override fun onLikeViewError() {

    }

    override fun showDisLikeViewProgressBar() {

    }

    override fun hideDisLikeViewProgressBar() {

    }

    override fun onDisLikeViewSuccess(success: String, message: String) {

    }

    override fun onDisLikeViewFail(message: String) {

    }

    override fun onDisLikeViewError() {

    }

    /**
     * With local history, drops the newest entry and has the deck restore its last card. With
     * none, asks the server for a previous match through UserSwipeBackPresenter, using the stored
     * coordinates.
     */
    private fun swipeBack() {
        if (mSwipeBackData.size > 0) {
            // The entry is removed rather than put back into mMatchData, so undoing the same card
            // again requires swiping it again first.
            mSwipeBackData.removeAt(mSwipeBackData.size - 1)
            swipeDeck.unSwipeCard()
            fabLove.visibility = View.VISIBLE
            fabPass.visibility = View.VISIBLE
            llEmpty.visibility = View.GONE
        } else {
            if (InternetUtility.isInternet(mcontext!!)) {
                swipeBackApiPresenter = UserSwipeBackPresenter(this, userid!!, latitude, longitude)
                swipeBackApiPresenter.callUserSwipeBackDetails()
            }
        }
    }

    override fun showUserSwipeBackProgressBar() {
        pDialog = ProgressDialog(mcontext)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideUserSwipeBackProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * Only the first returned entry is used; it is added to both mMatchData and the adapter's
     * list. The fragment is then detached and reattached, which rebuilds the view and reruns
     * initUI with its location lookup and match request.
     */
    override fun onUserSwipeBackSuccess(matchdetails: ArrayList<DatingMatchDetails>) {
        if (matchdetails.size > 0) {
            mMatchData.add(matchdetails.get(0))
            adapter.mMatchdetails.add(matchdetails.get(0))
            if (mMatchData.size > 0) {

                fabLove.visibility = View.VISIBLE
                fabPass.visibility = View.VISIBLE
                fabBack.visibility = View.VISIBLE
                llEmpty.visibility = View.GONE
                fragmentManager!!.beginTransaction().detach(this).attach(this).commit();
                var matchFragment = Match()
                matchFragment.mReloadMatchData = mMatchData
            }
        }
    }

    /**
     * Schedules a repeating broadcast to MyAlarmReceiver carrying the coordinates as "lat" and
     * "lon". The first one fires 500 ms of elapsed time from now, then every UPDATE_INTERVAL
     * (60000 ms).
     */
    private fun startLocationService() {

        val alarmIntent = Intent(mcontext, MyAlarmReceiver::class.java)

        alarmIntent.putExtra("lat", latitude)
        alarmIntent.putExtra("lon", longitude)
        // A matching PendingIntent (request code 0 with FLAG_UPDATE_CURRENT) has its extras
        // replaced. Calling this again therefore reschedules the same alarm rather than adding
        // another.
        val pendingIntent = PendingIntent.getBroadcast(mcontext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val calendar = Calendar.getInstance() //Repeating time
        calendar.setTimeInMillis(System.currentTimeMillis())
        val alarmManager = mcontext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME alarms do not wake the device, so a broadcast that comes due while the
        // device sleeps waits until it wakes.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 500, UPDATE_INTERVAL.toLong(), pendingIntent)
    }

    /**
     * Fetches the last known location off the main thread. If none is available, or the client has
     * not connected yet, it starts itself again until one appears. locationFlag keeps the progress dialog from being reopened on each
     * retry.
     */
    @SuppressLint("StaticFieldLeak")
    inner class getLocation : AsyncTask<String, Int, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // Only the first run opens the dialog, because retries have locationFlag set.
            if (!locationFlag) {
                pDialog = ProgressDialog(mcontext)
                pDialog!!.setMessage("Getting your current location.")
                pDialog!!.isIndeterminate = false
                pDialog!!.setCancelable(false)
                pDialog!!.show()
            }

        }

        override fun doInBackground(vararg params: String): String? {
            // Holding either the fine or the coarse location permission is enough to continue.
            if (ActivityCompat.checkSelfPermission(mcontext!!, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mcontext!!, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return null
            }
            // The cached fused location is read only while the client is connected. Until the
            // connect started in onStart completes, the result is "no" and the task retries.
            val mLastLocation = if (mGoogleApiClient!!.isConnected()) LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) else null
            var status = ""
            if (mLastLocation != null) {
                status = "yes"
                // Written on the background thread and read on the main thread in onPostExecute,
                // after the task has finished.
                latitude = mLastLocation.latitude
                longitude = mLastLocation.longitude
            } else {
                status = "no"
            }

            return status
        }


        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // "no" means no last location is cached yet (or the client is not connected yet), so the
            // task runs again immediately.
            if (result.equals("no", ignoreCase = true)) {
                locationFlag = true
                getLocation().execute()

            } else {
                // Success path: closes the dialog, clears the retry flag, starts the alarm with
                // the found coordinates and requests matches for the session user.
                if (pDialog != null && pDialog!!.isShowing) {
                    pDialog!!.dismiss()
                }
                locationFlag = false
                val current_user_id = session.userDetails.get(SessionManager.KEY_ID)

                startLocationService()
                getAllMatch(current_user_id!!, latitude, longitude)

            }
        }

    }

    /**
     * Starts the ad SDK with the shared placement list and app id, using the Facebook SDK's
     * application context. If that context is null, nothing starts. On success, onSuccess sets up
     * adConfig and loads the reward placement.
     */
    private fun initSDK() {
        if (FacebookSdk.getApplicationContext() != null)
            Vungle.init(CommonUtilities.placementsList, CommonUtilities.app_id, FacebookSdk.getApplicationContext(), this)
    }

    /**
     * When video ads are not hidden, loads the reward placement (onAdLoad then plays it), or
     * reinitialises the SDK first if it is not ready. When they are hidden, it only rebuilds
     * objSettingsManger from the context.
     */
    fun loadAd() {
        if (objSettingsManger != null && !objSettingsManger.isHideVideoAd) {
            if (Vungle.isInitialized()) {

                Vungle.loadAd(CommonUtilities.AD_MATCH_SWIPE_REWARD_VIDEO, this)
            } else {
                initSDK()
            }
        } else {
            objSettingsManger = SettingsManager(mcontext!!)
        }
    }

    /**
     * The lock state comes from SettingsManager.isSwipeLocked, not from swipeCount. An empty deck
     * never gets the dialog. Called after swipes, on every resume and after ad errors.
     */
    fun checkSwipeLock() {
        if (objSettingsManger.isSwipeLocked && mMatchData.size > 0) {
            showLoadAdDialog()
        }
    }

    /**
     * Non-premium users, and anyone with video ads hidden, get a non-cancelable dialog whose only
     * button plays the ad. Premium users with ads shown may also choose Skip.
     */
    fun showLoadAdDialog() {
        builder = AlertDialog.Builder(mcontext)
        builder.setCancelable(false)

        if (!java.lang.Boolean.parseBoolean(MyApplication.userProfile.isPremium.toString()) || objSettingsManger.isHideVideoAd) {
            builder.setTitle("Swipe Limit Reached")
            builder.setMessage("You have reached maximum swipe limit. \n To continue swiping please watch video.")
            builder.setNeutralButton("Watch Video Ad", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    dialog!!.dismiss()
                    showLoadAdProgressBar()
                    // A cached ad plays at once. Otherwise loadAd fetches one, and onAdLoad plays
                    // it while the lock is still set; the progress dialog stays up meanwhile.
                    if (Vungle.isInitialized() && Vungle.canPlayAd(CommonUtilities.AD_MATCH_SWIPE_REWARD_VIDEO)) {
                        Vungle.playAd(CommonUtilities.AD_MATCH_SWIPE_REWARD_VIDEO, adConfig, this@Match)
                    } else {
                        loadAd()
                    }
                }
            })
        } else {
            builder.setTitle("Watch Video")
            builder.setMessage("Would you like to watch video??")
            builder.setPositiveButton("Watch Ad", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    dialog!!.dismiss()
                    showLoadAdProgressBar()
                    if (Vungle.isInitialized() && Vungle.canPlayAd(CommonUtilities.AD_MATCH_SWIPE_REWARD_VIDEO)) {
                        Vungle.playAd(CommonUtilities.AD_MATCH_SWIPE_REWARD_VIDEO, adConfig, this@Match)
                    } else {
                        loadAd()
                    }

                }
            })
            builder.setNegativeButton("Skip", object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                    // Skip resets the stored count to 0 without an ad.
                    swipeCount = 0
                    objSettingsManger.swipeCount = swipeCount
                    dialogInterface!!.dismiss()
                }
            })
        }
        watchAdDialog = builder.create()
        watchAdDialog!!.show()
    }

    /**
     * Reuses pDialog. onAdStart and the error callbacks close it through hideLoadAdProgressBar.
     */
    fun showLoadAdProgressBar() {
        pDialog = ProgressDialog(mcontext)
        pDialog!!.setMessage("Loading Ad..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    fun hideLoadAdProgressBar() {
        if (pDialog != null) {
            pDialog!!.dismiss()
        }
    }

    /**
     * Invoked from onAdLoad and plays only while the swipe lock is still on. If the ad cannot be
     * played yet, loadAd starts another load, which leads back here.
     */
    fun playAd() {
        if (objSettingsManger.isSwipeLocked) {
            if (Vungle.isInitialized() && Vungle.canPlayAd(CommonUtilities.AD_MATCH_SWIPE_REWARD_VIDEO)) {
                Vungle.playAd(CommonUtilities.AD_MATCH_SWIPE_REWARD_VIDEO, adConfig, this)
            } else {
                loadAd()
            }
        }
    }

    override fun onUserSwipeBackError() {

    }

    override fun onUserSwipeBackFail() {

    }

    /**
     * Requests high-accuracy updates every 60 s, never faster than 60 s, and only after 5 m of
     * movement. initUI reuses this object for the settings check.
     */
    protected fun createLocationRequest() {
        mLocationRequest = LocationRequest()
        mLocationRequest!!.interval = UPDATE_INTERVAL.toLong()
        mLocationRequest!!.fastestInterval = FATEST_INTERVAL.toLong()
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest!!.smallestDisplacement = DISPLACEMENT.toFloat()
    }

    /**
     * Returns true only for SUCCESS. A recoverable problem shows the Play services error dialog
     * and any other problem a toast, and both return false. Because onResume also calls this, the
     * dialog or toast can reappear.
     */
    private fun checkPlayServices(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(context)
        if (result != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                GooglePlayServicesUtil.getErrorDialog(result, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show()
            } else {
                Toast.makeText(mcontext, "This device is not supported.", Toast.LENGTH_LONG)
                        .show()
            }
            return false
        }
        return true
    }

    /**
     * Checks and requests only fine location. Returns false while a request is pending, so the
     * caller must wait for onRequestPermissionsResult.
     */
    private fun checkAndRequestLocationPermissions(): Boolean {
        val locationPermission = ContextCompat.checkSelfPermission(mcontext!!,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
        val listPermissionsNeeded = ArrayList<String>()
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded
                    .add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(
                    listPermissionsNeeded.toTypedArray(),
                    MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    /**
     * Starts the location task only when the fine-location entry is granted. A denial, or an empty
     * result array from a cancelled request, leaves the screen with no location and no matches.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            MULTIPLE_PERMISSIONS -> {
                if (grantResults.size > 0) {
                    val count = permissions.size
                    for (index in 0 until count) {
                        if (permissions[index] == android.Manifest.permission.ACCESS_FINE_LOCATION) {
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {

                                //Calling method to get the location
                                getLocation().execute()
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Connecting here is what lets the background task's isConnected check pass. Until the
     * connection completes, getLocation keeps retrying.
     */
    override fun onStart() {
        super.onStart()
        if (mGoogleApiClient != null) {
            mGoogleApiClient!!.connect()
        }
    }

    /**
     * The lock check runs on every resume, so returning to the screen while the lock is set
     * reopens the ad dialog.
     */
    override fun onResume() {
        super.onResume()
        if (checkPlayServices()) {

            if (mGoogleApiClient!!.isConnected() && mRequestingLocationUpdates) {
                startLocationUpdates()
            }
        }
        checkSwipeLock()
    }


    override fun onConnectionFailed(result: ConnectionResult) {
        Log.i("fsAil", "Connection failed: ConnectionResult.getErrorCode() = " + result.errorCode)
    }

    /**
     * Continuous updates start only when mRequestingLocationUpdates is set. The one-off lookup in
     * getLocation does not depend on this callback.
     */
    override fun onConnected(connectionHint: Bundle?) {
        // Once connected with google api, get the location
        if (mRequestingLocationUpdates) {
            startLocationUpdates()
        }
    }

    /**
     * Reconnects right away after a suspension.
     */
    override fun onConnectionSuspended(cause: Int) {
        mGoogleApiClient!!.connect()
    }

    override fun onLocationChanged(location: Location?) {
        TODO("not implemented")
    }

    /**
     * Needs either location permission, then registers this fragment as the listener using
     * mLocationRequest.
     */
    protected fun startLocationUpdates() {

        if (ActivityCompat.checkSelfPermission(mcontext!!, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mcontext!!, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
    }

    protected fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(mcontext!!)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()
    }

    fun displayNoItemImage() {
    }

    /**
     * Runs after Vungle.init succeeds. adConfig is filled before loadAd, so every playAd call
     * after this uses these options.
     */
    override fun onSuccess() {
        /*
         * @param isBackButtonEnabled Flag to enable/disable ad back button
         */
        adConfig.isBackButtonImmediatelyEnabled = false
        /*
         * @param isTransitionAnimationEnabled Flag to enable/disable transition animation
         */
        adConfig.isTransitionAnimationEnabled = true
        /*
         * @param autoRotateOnOrientationChange Flag to enable/disable autorotate on orientation change
         */
        adConfig.setAutoRotate(true)
        /*
         * @param isMuted Flag to enable/disable  sound
         */
        adConfig.setMuted(false)
        /*
         * @ Flag to enable/disable Immersive mode {hiding system statusbar and navigation bars }
         */
        adConfig.isImmersiveMode = true


        loadAd()

        Log.d(LOG_TAG, "InitCallback - onSuccess: ")
    }

    /**
     * Init failure: closes the ad progress dialog and, if a limit dialog exists, resets the count
     * and dismisses it so the user is not stuck. It then rechecks the lock, which can show the
     * dialog again.
     */
    override fun onError(throwable: Throwable?) {
        Log.d(LOG_TAG, "InitCallback - onError: " + throwable?.localizedMessage)
        hideLoadAdProgressBar()
        if (watchAdDialog != null) {
            swipeCount = 0
            objSettingsManger.swipeCount = swipeCount
            watchAdDialog!!.dismiss()
        }
        checkSwipeLock()
    }

    override fun onAutoCacheAdAvailable(placementReferenceID: String?) {
        Log.d(LOG_TAG, "InitCallback - onAutoCacheAdAvailable\n\tPlacement Reference ID = $placementReferenceID")

    }

    /**
     * A completed view, or any ending for a premium user, resets the stored count to 0 and
     * preloads the next ad. A non-premium user who abandons the ad keeps the current count.
     */
    override fun onAdEnd(placementReferenceID: String?, wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean) {


        Log.d(LOG_TAG, "PlayAdCallback - onAdEnd\n\tPlacement Reference ID = $placementReferenceID\n\tView Completed = $wasSuccessfulView\n\tDownload Clicked = $wasCallToActionClicked")

        if (wasSuccessfulView || java.lang.Boolean.parseBoolean(MyApplication.userProfile.isPremium.toString())) {
            swipeCount = 0
            objSettingsManger.swipeCount = swipeCount
            loadAd()
        }
    }

    /**
     * Clears only the in-memory count and closes the loading dialog when playback starts. The
     * stored count is reset by onAdEnd or the error paths.
     */
    override fun onAdStart(placementReferenceID: String?) {
        Log.d(LOG_TAG, "PlayAdCallback - onAdStart\n\tPlacement Reference ID = $placementReferenceID")
        swipeCount = 0
        hideLoadAdProgressBar()
    }

    /**
     * Each finished load goes straight to playAd, which plays only while the swipe lock is on.
     */
    override fun onAdLoad(placementReferenceID: String?) {
        Log.d(LOG_TAG, "LoadAdCallback - onAdLoad\n\tPlacement Reference ID = $placementReferenceID")
        playAd()
    }

    /**
     * A load or play failure resets the stored count and dismisses the limit dialog. An error
     * message starting with "There is already an ongoing operation" stops there and leaves the
     * progress dialog up. Any other error checks whether to reinitialise, closes the dialog and
     * rechecks the lock.
     */
    override fun onError(placementReferenceID: String?, throwable: Throwable?) {
        Log.d(LOG_TAG, "PlayAdCallback - onError\n\tPlacement Reference ID = $placementReferenceID" + "\n\tError = ${throwable?.localizedMessage}")
        swipeCount = 0
        objSettingsManger.swipeCount = swipeCount


        if (watchAdDialog != null) {

            watchAdDialog!!.dismiss()
        }
        var localizedMessage = throwable!!.localizedMessage!!
        if (!localizedMessage.startsWith("There is already an ongoing operation")) {
            checkInitStatus(throwable)
            hideLoadAdProgressBar()
            checkSwipeLock()
        }
    }

    /**
     * Only a VungleException with exceptionCode 9 triggers a fresh initSDK, and other codes are
     * only logged. A throwable of another type falls into the ClassCastException branch and is
     * logged.
     */
    private fun checkInitStatus(throwable: Throwable) {
        try {
            val exception = throwable as VungleException
            Log.d(LOG_TAG, "" + exception.exceptionCode);
            if (exception.exceptionCode == 9) {
                initSDK()
            }
        } catch (e: ClassCastException) {
            Log.d(LOG_TAG, e.message);

        }
    }

}
