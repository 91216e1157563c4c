/*
 * Shows the signed-in user's position and nearby matches on a map, and opens a profile when a
 * match marker is tapped. initUI starts the map load, reads the user id from the session, builds
 * the Play services client and location request, checks location settings and, once permission is
 * in place, runs the getLocation task. That task polls for a last known fix, centers the map on it
 * and calls getAllMatch, which hands this fragment as the view to MatchPersonPresenter. The view
 * callbacks then fill mArrayListMatchPerson and draw markers whose snippet holds the person id.
 * onMarkerClick looks the id up in that list. mMap arrives in onMapReady, the client connects in
 * onStart, and pDialog is shared by the location task and the presenter's progress callbacks.
 */
package com.alnedex.afinally.Fragment

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.alnedex.afinally.InternetUtility
import com.alnedex.afinally.MVP.MatchPersonPresenter
import com.alnedex.afinally.MVP.MatchPersonsView
import com.alnedex.afinally.Model.MatchPerson
import com.alnedex.afinally.PartnersProfileActivity
import com.alnedex.afinally.R
import com.alnedex.afinally.SessionManager

class Nearby : Fragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, MatchPersonsView,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Written on the AsyncTask's background thread and read in onPostExecute; both stay 0.0 until
     * a fix is found.
     */
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()
    /**
     * This field and the other profile strings hold the last tapped person's details, copied in
     * onMarkerClick and sent as intent extras.
     */
    var name: String? = null
    var city: String? = null
    var age: String? = null
    var sex: String? = null
    var profession: String? = null
    /**
     * Replaced by each onSuccess; onMarkerClick searches it by id.
     */
    private var mArrayListMatchPerson = ArrayList<MatchPerson>()
    lateinit var tvMatchCount: TextView
    internal lateinit var result: PendingResult<LocationSettingsResult>
    private var count: Int = 0
    private var mMap: GoogleMap? = null
    private val PLAY_SERVICES_RESOLUTION_REQUEST = 1000
    private var mGoogleApiClient: GoogleApiClient? = null
    private var mLocationRequest: LocationRequest? = null
    /**
     * 10 * 60000 ms = 600000 ms, so updates are asked for every ten minutes, with the fastest
     * interval equal to the normal one.
     */
    private val UPDATE_INTERVAL = 10 * 60000
    private val FATEST_INTERVAL = 10 * 60000
    /**
     * Used as smallestDisplacement, so updates need at least 5 metres of movement.
     */
    private val DISPLACEMENT = 5
    /**
     * onConnected and onResume start location updates only while this is true.
     */
    private var mRequestingLocationUpdates: Boolean = false
    /**
     * True while a chain of retried getLocation tasks is running, so each retry reuses the first
     * progress dialog.
     */
    internal var locationFlag: Boolean = false
    internal lateinit var session: SessionManager
    var user_id: String? = null
    var partnerid: String? = null
    lateinit var datingmatchApiPresenter: MatchPersonPresenter
    var about: String? = null
    var interest: String? = null
    var sexualIdentity: String? = null
    var maritalStatus: String? = null
    /**
     * Request code that onRequestPermissionsResult matches to resume the location lookup.
     */
    private val MULTIPLE_PERMISSIONS = 1
    private var mcontext: Context? = null
    /**
     * Each show call replaces this reference, so a dismiss acts on the most recently created
     * dialog.
     */
    private var pDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?)
            : View? {
        val view: View = inflater.inflate(R.layout.fragment_nearby, container, false)
        // Set before initUI, because SessionManager and every ProgressDialog are built from it.
        mcontext = activity
        initUI(view)
        return view
    }

    private fun initUI(view: View) {
        // The map loads asynchronously, so mMap stays null until onMapReady runs.
        val supportMapFragment = childFragmentManager.findFragmentById(R.id.map) as
                SupportMapFragment
        supportMapFragment.getMapAsync(this)

        tvMatchCount = view.findViewById(R.id.tvMatchCount) as TextView
        session = SessionManager(mcontext!!)
        // Later passed to getAllMatch with !!, so a session without this key fails there.
        user_id = session.userDetails[SessionManager.KEY_ID]


        // Without Play services nothing location-related is set up and mGoogleApiClient stays
        // null. onStart and onResume allow for this.
        if (checkPlayServices()) {
            // Building the GoogleApi client
            buildGoogleApiClient()
            createLocationRequest()

        // setPriority changes the shared mLocationRequest in place and returns it, so the settings
        // check uses the same request object.
        val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))

        result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                builder.build())

        // Only RESOLUTION_REQUIRED is acted on, by showing the system dialog with request code
        // 1000. Other status codes and a failed intent send are ignored.
        result.setResultCallback({ result ->
            val status: Status = result.status

            when (status.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                    // Show the dialog by calling startResolutionForResult().
                    status.startResolutionForResult(activity,
                            PLAY_SERVICES_RESOLUTION_REQUEST)
                } catch (e: IntentSender.SendIntentException) {

                }
            }
        })

        // From API 23, a missing fine permission is requested first and the task is then started
        // from onRequestPermissionsResult. Older versions grant it at install time.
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
     * The my-location layer needs fine permission to be granted already. The marker listener is
     * attached in every case.
     */
    override fun onMapReady(gmap: GoogleMap?) {
        this.mMap = gmap
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap!!.isMyLocationEnabled = true
        }
        mMap!!.setOnMarkerClickListener(this)
    }

    /**
     * The user's own marker is recognised by its title. Every other marker carries a person id in
     * its snippet. Both branches return true, which consumes the click so the map's default marker
     * handling does not run.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (!marker!!.title.equals("Your current location", ignoreCase = true)) {
            marker.hideInfoWindow()
            val markerId = marker.snippet
            val iterator = mArrayListMatchPerson.iterator()
            // The loop does not stop at a match, so with duplicate ids the last one wins. If
            // nothing matches, the fields keep the previous tap's values.
            while (iterator.hasNext()) {
                val nearbyPerson = iterator.next()
                if (nearbyPerson.id == markerId) {
                    partnerid = nearbyPerson.id
                    name = nearbyPerson.name
                    age = nearbyPerson.age
                    city = nearbyPerson.city
                    sex = nearbyPerson.sex
                    sexualIdentity = nearbyPerson.sexualIdentity
                    maritalStatus = nearbyPerson.maritalStatus
                    profession = nearbyPerson.profession
                    about = nearbyPerson.aboutMe
                    interest = nearbyPerson.Interest
                }
            }
            // The extra keys here must match what PartnersProfileActivity reads.
            val intent = Intent(mcontext, PartnersProfileActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("sex", sex)
            intent.putExtra("age", age)
            intent.putExtra("city", city)
            intent.putExtra("profession", profession)
            intent.putExtra("id", partnerid)
            intent.putExtra("about", about)
            intent.putExtra("interest", interest)
            intent.putExtra("sexualidentity", sexualIdentity)
            intent.putExtra("maritalStatus", maritalStatus)
            mcontext!!.startActivity(intent)

            return true
        } else {
            return true
        }
    }

    /**
     * Only builds the client. The connection is made in onStart, which runs after onCreateView has
     * called this.
     */
    protected fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(activity!!).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build()
    }

    override fun onConnected(connectionHint: Bundle?) {
        if (mRequestingLocationUpdates) {
            startLocationUpdates()
        }
    }

    /**
     * Either fine or coarse permission is enough. With neither, it returns without requesting
     * updates.
     */
    protected fun startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity
                !!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
        }
    }

    /**
     * Asks the client to reconnect straight away after a suspension.
     */
    override fun onConnectionSuspended(cause: Int) {
        mGoogleApiClient!!.connect()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.i("fsAil", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.errorCode)

    }

    override fun onLocationChanged(location: Location?) {
        TODO("not implemented")
    }

    /**
     * The intervals are stored in milliseconds and the displacement in metres, for example 600000
     * ms and 5.0f.
     */
    protected fun createLocationRequest() {
        mLocationRequest = LocationRequest()
        mLocationRequest!!.interval = UPDATE_INTERVAL.toLong()
        mLocationRequest!!.fastestInterval = FATEST_INTERVAL.toLong()
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest!!.smallestDisplacement = DISPLACEMENT.toFloat()
    }

    /**
     * Returns true only on SUCCESS. A user-recoverable error shows Google's fix-up dialog with
     * request code 1000, and any other error shows a toast.
     */
    private fun checkPlayServices(): Boolean {
        val resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(activity)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show()
            } else {
                Toast.makeText(activity, "This device is not supported.",
                        Toast.LENGTH_LONG).show()
            }
            return false
        }
        return true
    }

    inner class getLocation : AsyncTask<String, Int, String>() {

        /**
         * The dialog is created only for the first task of a chain, when locationFlag is still
         * false.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            if (!locationFlag) {
                pDialog = ProgressDialog(mcontext)
                pDialog!!.setMessage("Getting your current location.")
                pDialog!!.isIndeterminate = false
                pDialog!!.setCancelable(false)
                pDialog!!.show()
            }
        }

        /**
         * Returns null when the activity is gone or neither location permission is granted.
         * Returns "no" when the client is not connected or has no last location. Returns "yes"
         * after storing the coordinates.
         */
        override fun doInBackground(vararg params: String): String? {

            if ((activity == null || ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) && (activity == null || ActivityCompat.checkSelfPermission(
                    activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                return null
            } else {
                val mLastLocation = if (mGoogleApiClient!!.isConnected()) LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) else null
                if (mLastLocation != null) {
                    latitude = mLastLocation.latitude
                    longitude = mLastLocation.longitude
                    return "yes"
                } else {
                    return "no"
                }
            }

        }

        /**
         * "no" means no last known fix yet (or the client is not connected yet), so a new task is
         * started. Setting locationFlag first keeps the first dialog open instead of opening
         * another, and this repeats until a fix arrives.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            try {
                // A null result does not equal "no", so it takes the else branch. It plots a
                // marker at the stored coordinates, which are 0.0, 0.0 if no fix was ever found.
                if (result.equals("no", ignoreCase = true)) {
                    locationFlag = true
                    getLocation().execute()
                } else {
                    // Dismissed before the map is touched, so if mMap is still null the exception
                    // below leaves no dialog open and draws nothing.
                    pDialog!!.dismiss()
                    locationFlag = false
                    // Clears all markers, including earlier matches, which getAllMatch then
                    // fetches again.
                    mMap!!.clear()

                    val currentLocation = LatLng(latitude, longitude)
                    mMap!!.addMarker(MarkerOptions().position(currentLocation).title("Your current location"))
                    val cameraPosition = CameraPosition.Builder()
                            .target(LatLng(latitude, longitude))      // Sets the center of the map to location user
                            .zoom(17f)                   // Sets the zoom
                            .tilt(10f)                   // Sets the tilt of the camera to 10 degrees
                            .build()                   // Creates a CameraPosition from the builder
                    mMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                    // The list of matches is fetched only after a fix, using the coordinates just
                    // stored.
                    getAllMatch(user_id!!, latitude, longitude)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    /**
     * Does nothing without an internet connection. Otherwise a new presenter is built for each
     * lookup with the current coordinates.
     */
    private fun getAllMatch(user_id: String, latitude: Double, longitude: Double) {
        if (InternetUtility.isInternet(activity!!)) {
            try {
                datingmatchApiPresenter = MatchPersonPresenter(this, user_id, latitude, longitude)
                datingmatchApiPresenter.getAllMatch()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onError() {

    }

    override fun onFail() {

    }

    /**
     * Replaces pDialog, so a location dialog still referenced there would no longer be reachable
     * for dismissal.
     */
    override fun showProgressBar() {
        pDialog = ProgressDialog(mcontext)
        pDialog!!.setMessage("Please Wait...")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * The count label shows, for example, "3 Around" for three persons. A null or unparseable
     * coordinate throws, and the catch ends the loop silently, leaving markers already added on
     * the map.
     */
    override fun onSuccess(matchPerson: ArrayList<MatchPerson>) {
        try {
            mArrayListMatchPerson = matchPerson
            count = matchPerson.size
            tvMatchCount.text = "" + count + " Around"
            val iterator = mArrayListMatchPerson.iterator()
            while (iterator.hasNext()) {
                val person = iterator.next()
                // Anchor (0, 1) pins the icon's bottom-left corner to the position. The snippet
                // carries the id that onMarkerClick looks up.
                mMap!!.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.user)).anchor(0.0f, 1.0f).position(LatLng(person.lat!!.toDouble(), person.lon!!.toDouble())).title(person.name).snippet(person.id))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Only fine location is checked. Returns false after starting the request, so the caller waits
     * for onRequestPermissionsResult.
     */
    private fun checkAndRequestLocationPermissions(): Boolean {
        val fineLocation = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
        val listPermissionNeeded = ArrayList<String>()
        if (fineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (!listPermissionNeeded.isEmpty()) {
            requestPermissions(listPermissionNeeded.toTypedArray(), MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            MULTIPLE_PERMISSIONS -> {
                // An empty grantResults array, as when the request is interrupted, is ignored.
                // Otherwise permissions and grantResults are walked together by index.
                if (grantResults.size > 0) {
                    var index = 0
                    for (permission in permissions) {
                        if (permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                getLocation().execute()
                            }
                        }
                        index += 1
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Null when Play services were unavailable during initUI.
        if (mGoogleApiClient != null) {
            mGoogleApiClient!!.connect()
        }
    }

    override fun onResume() {
        super.onResume()
        // The && short-circuits, so the !! on the client is reached only when Play services are
        // available, which is when initUI built the client.
        if (checkPlayServices() && mGoogleApiClient!!.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates()
        }
    }
}
