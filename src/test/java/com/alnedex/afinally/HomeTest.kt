/*
 * Robolectric tests of the home screen, run against a stub API server that each test starts before
 * it and stops after it. HomeSetup registers users through the API client, places the device
 * through the shadowed LocationManager, and opens HomeMainActivity by running SignUpActivity and
 * replaying the intent it starts. Users must exist on the server before openHome is called,
 * because the screens load from it. What the app sent back is checked through serverUser, which
 * reads the server's private record by reflection.
 */
package com.alnedex.afinally

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.support.v4.app.Fragment
import android.widget.ImageView
import android.widget.TextView
import com.alnedex.afinally.Fragment.Chat
import com.alnedex.afinally.Fragment.Match
import com.alnedex.afinally.Fragment.Nearby
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.ApiServer
import java.util.concurrent.TimeUnit

/** Users made through the server, the device's location, and the home screen opened as the app opens it. */
object HomeSetup {
    /**
     * A getter rather than a stored value, so each access gets the application Robolectric made
     * for the running test, not one kept from an earlier test.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Wraps a string as a text/plain body for the multipart endpoints that take text parts.
     */
    private fun text(value: String) = RequestBody.create(MediaType.parse("text/plain"), value)

    /** A user who went through every registration step, stored at lat/lon; returns the id. */
    fun user(server: ApiServer, mobile: String, name: String, lat: Double, lon: Double): String {
        // The returned body's userId is the new user's id; the !! fails the test at once if the
        // server gave no body.
        val id = api().getUserDetails("device", "fcm", mobile).execute().body()!!.userId
        // The OTP is the one the server recorded for this mobile, read back with lastOtp, so
        // verification passes without an SMS.
        api().getOTP(id, server.lastOtp(mobile)).execute()
        // A tiny body labelled image/jpeg is enough for the picture step here; ProfileTest uses
        // real JPEG files where they matter.
        val image = MultipartBody.Part.createFormData("image", "me.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), byteArrayOf(1, 2, 3)))
        api().getUserName(text(id), text(name), image, text(""), text("1")).execute()
        api().getUserLifeDetails(id, "1995-5-5", "", "1", "Engineer", "50", "1").execute()
        // Only this step's success flag is asserted; "1" means the server accepted the last
        // registration step.
        assertEquals("1", api().getUserPersonalDetails(id, "0", "0", "1,2", "0").execute().body()!!.success)
        // The location is sent last, so the server stores exactly the given lat/lon for the
        // matching queries.
        api().getUserlocation(id, lat, lon).execute()
        return id
    }

    /** The device's last known location. */
    fun deviceAt(lat: Double, lon: Double) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = lat
        location.longitude = lon
        // Stamped with the current time so the location does not look stale to code that checks
        // its age.
        location.time = System.currentTimeMillis()
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    /**
     * Logged in as [id], the permissions sign-up asks for granted, the device at 12.97, 77.59: sign-up goes
     * straight on to the home screen.
     */
    fun openHome(id: String): HomeMainActivity {
        // The session must exist before SignUpActivity runs, so it skips the sign-up steps and
        // starts the home screen.
        SessionManager(context).createLoginSession(id)
        // "device" is the same device string user() registers with.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device")
        // Granted up front so no permission prompt interrupts the jump to the home screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        deviceAt(12.97, 77.59)
        // setup() runs create, start and resume; SignUpActivity's start of the next screen is
        // recorded on the application's shadow.
        Robolectric.buildActivity(SignUpActivity::class.java).setup()
        val home = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(HomeMainActivity::class.java.name, home.component!!.className)
        // The recorded intent is replayed as is, so HomeMainActivity gets whatever extras sign-up
        // put on it.
        return Robolectric.buildActivity(HomeMainActivity::class.java, home).setup().get()
    }

    /**
     * The fragment in the content_main container, or null before any tab has been placed there.
     */
    fun shown(home: HomeMainActivity): Fragment? = home.supportFragmentManager.findFragmentById(R.id.content_main)

    /** A field of the server's record of a user. */
    fun serverUser(server: ApiServer, id: String, field: String): Any? {
        // Reads ApiServer's private users map, keyed by user id.
        val users = ApiServer::class.java.getDeclaredField("users").apply { isAccessible = true }.get(server) as Map<*, *>
        // The !! fails the test if the id was never registered.
        val user = users[id]!!
        // The field is looked up on the record's own class, so field must name one of its declared
        // fields.
        return user.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(user)
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startServer()
    }

    /**
     * JUnit runs this even when the test fails, so the next test's server starts fresh.
     */
    @After
    fun tearDown() = server.stop()

    /** Job 9: profile loaded, ads shown again for a non-premium user, Match first, token saved, tabs, profile, back twice. */
    @Test
    fun homeLoadsProfileAndTabs() {
        val me = HomeSetup.user(server, "9800000001", "Asha", 12.97, 77.59)
        // Both flags are set to true before opening, so the false values asserted below show the
        // home screen reset them for this non-premium user.
        SettingsManager(HomeSetup.context).isHideSponsorAd = true
        SettingsManager(HomeSetup.context).isHideVideoAd = true
        val home = HomeSetup.openHome(me)
        waitFor { HomeSetup.shown(home) is Match }
        assertEquals("Asha", MyApplication.userProfile.name)
        assertFalse(SettingsManager(home).isHideSponsorAd)
        assertFalse(SettingsManager(home).isHideVideoAd)
        assertTrue(FirebaseMessaging.getInstance().topics.contains(CommonUtilities.FIREBASE_TOPIC_REGISTERED_USERS))
        assertFalse(FirebaseMessaging.getInstance().topics.contains(CommonUtilities.FIREBASE_TOPIC_NEW_USER))
        // The token reaches the server asynchronously, so the check polls until the record matches
        // this device's token.
        waitFor { HomeSetup.serverUser(server, me, "firebaseToken") == FirebaseInstanceId.getInstance().token }

        home.findViewById<TextView>(R.id.tvNearby).performClick()
        waitFor { HomeSetup.shown(home) is Nearby }
        home.findViewById<ImageView>(R.id.ivHeart).performClick()
        waitFor { HomeSetup.shown(home) is Chat }
        home.findViewById<TextView>(R.id.tvMatch).performClick()
        waitFor { HomeSetup.shown(home) is Match }

        home.findViewById<ImageView>(R.id.ivUser).performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // One press only warns; after 2 s the warning has lapsed, so the next press warns again.
        home.onBackPressed()
        // 2100 ms passes the 2 s window with a 100 ms margin.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
        home.onBackPressed()
        assertFalse(home.isFinishing)
        // The second press falls within the window of the one before it, so the activity finishes
        // and the launcher is started.
        home.onBackPressed()
        assertTrue(home.isFinishing)
        assertTrue(shadowOf(home).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    /** Job 11: the map shows the own marker and the matches around, "N Around"; a match's marker opens the profile. */
    @Test
    fun nearbyMapShowsMatches() {
        val me = HomeSetup.user(server, "9800000011", "Asha", 12.97, 77.59)
        val ravi = HomeSetup.user(server, "9800000012", "Ravi", 12.98, 77.59)
        // 12.99, 77.60 is close to the device at 12.97, 77.59, while 19.07, 72.87 is far away; the
        // expected count of "2 Around" therefore takes in Ravi and Kiran and leaves out the user
        // and the far one.
        HomeSetup.user(server, "9800000013", "Kiran", 12.99, 77.60)
        HomeSetup.user(server, "9800000014", "Far Away", 19.07, 72.87)
        val home = HomeSetup.openHome(me)
        waitFor { HomeSetup.shown(home) is Match }
        home.findViewById<TextView>(R.id.tvNearby).performClick()
        waitFor { HomeSetup.shown(home) is Nearby }
        val nearby = HomeSetup.shown(home) as Nearby
        waitFor { nearby.view!!.findViewById<TextView>(R.id.tvMatchCount).text.toString() == "2 Around" }

        // getMapAsync answers through a callback, so the map is captured here and polled for
        // below.
        var map: GoogleMap? = null
        (nearby.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)
                .getMapAsync(object : OnMapReadyCallback {
                    override fun onMapReady(googleMap: GoogleMap?) {
                        map = googleMap
                    }
                })
        waitFor { map != null }
        // The own marker comes first, then the matches in the order the server returned them.
        assertEquals(listOf("Your current location", "Ravi", "Kiran"), map!!.markers.map { it.title })
        assertEquals(12.97, map!!.markers[0].position!!.latitude, 1e-9)

        // click returns true when the marker click was handled.
        assertTrue(map!!.click(map!!.markers.first { it.title == "Ravi" }))
        val profile = shadowOf(home).nextStartedActivity
        assertEquals(PartnersProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(ravi, profile.getStringExtra("id"))
        assertEquals("Ravi", profile.getStringExtra("name"))
        // The own marker is clicked too, and it must start nothing.
        map!!.click(map!!.markers[0])
        assertEquals(null, shadowOf(home).nextStartedActivity)
    }
}
