/*
 * Drives phone, Facebook and Google sign-up under Robolectric against a local API server restarted
 * for each test. Helpers build the sign-up, OTP and mobile-number screens, type into a field and
 * press a button, then use started() to idle the main looper until the server's answer has made
 * the screen start its next activity. Users at a chosen registration step are prepared with
 * synchronous api() calls (register, verify the code the server last issued, give a name, give
 * life and personal details). Each test then checks which screen sign-up routes them to and which
 * extras it passes on.
 */
package com.alnedex.afinally

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import com.facebook.login.LoginFormActivity
import com.google.android.gms.auth.api.signin.SignInFormActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    /**
     * Started in setUp and stopped in tearDown; unreachableServerAsksToTryAgain stops it early so
     * requests get no answer.
     */
    private lateinit var server: ApiServer
    private val app get() = HomeSetup.context

    @Before
    fun setUp() {
        server = startServer()
        // Fixes the device id to "device", the same value the direct api() calls pass as their
        // device argument.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device")
        // Granted up front so no runtime permission request interrupts a flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Each call builds a new sign-up screen, so one test can sign up several times.
     */
    private fun signUpScreen(): SignUpActivity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()

    /** The next activity [from] starts, once the server's answer has arrived. */
    private fun started(from: Activity): Intent {
        // peek leaves the intent queued, so polling does not consume it; nextStartedActivity then
        // removes it, and each call returns a different intent.
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    /**
     * !! fails if the intent names no component.
     */
    private fun assertStarts(type: Class<*>, intent: Intent) = assertEquals(type.name, intent.component!!.className)

    /**
     * The text is set before the click because the button's handler reads the field.
     */
    private fun type(a: Activity, field: Int, text: String, button: Int) {
        a.findViewById<EditText>(field).setText(text)
        a.findViewById<Button>(button).performClick()
    }

    /** Signs up with [mobile] on the sign-up screen; returns the intent that opens the OTP screen. */
    private fun signUp(mobile: String): Intent {
        val signUp = signUpScreen()
        type(signUp, R.id.etPhNo, mobile, R.id.btnNext)
        // also asserts the target and still returns the intent, whose extras the OTP screen needs.
        return started(signUp).also { assertStarts(OtpVerificationActivity::class.java, it) }
    }

    private fun otpScreen(intent: Intent) = Robolectric.buildActivity(OtpVerificationActivity::class.java, intent).setup().get()

    /**
     * Wraps a string as a text/plain body for the multipart name call.
     */
    private fun text(value: String) = RequestBody.create(MediaType.parse("text/plain"), value)

    /** Registration step 3 (name and avatar given). */
    private fun named(id: String) {
        // A three-byte body labelled image/jpeg fills the image part; no real picture is sent.
        val image = MultipartBody.Part.createFormData("image", "me.jpg", RequestBody.create(MediaType.parse("image/jpeg"), byteArrayOf(1, 2, 3)))
        assertEquals("1", api().getUserName(text(id), text("Asha"), image, text(""), text("1")).execute().body()!!.success)
    }

    /** Registration step 5 (life details and quiz done). */
    private fun registered(id: String) {
        // The life-details answer is not checked; only the personal-details call must report
        // success "1".
        api().getUserLifeDetails(id, "1995-5-5", "", "1", "Engineer", "50", "1").execute()
        assertEquals("1", api().getUserPersonalDetails(id, "0", "0", "1,2", "0").execute().body()!!.success)
    }

    /** Logs in on the Facebook stand-in's form as [id]; returns what sign-up starts next. */
    private fun facebook(id: String, name: String, email: String): Intent {
        val signUp = signUpScreen()
        // This button opens the login form; its result is then fed back as a completed login.
        signUp.findViewById<Button>(R.id.btnLoginNormal).performClick()
        val form = shadowOf(signUp).nextStartedActivity
        assertStarts(LoginFormActivity::class.java, form)
        // receiveResult answers the form's own intent, so the sign-up screen receives it under the
        // request code it used.
        shadowOf(signUp).receiveResult(form, Activity.RESULT_OK,
                Intent().putExtra("id", id).putExtra("name", name).putExtra("email", email))
        // Waits for the server's answer to the login before reading what comes next.
        return started(signUp)
    }

    /** Job 2: empty and short numbers are refused on the field; a number reaches the server and opens the OTP screen. */
    @Test
    fun phoneSignUpOpensOtpScreen() {
        val signUp = signUpScreen()
        val field = signUp.findViewById<EditText>(R.id.etPhNo)
        // Empty number: refused on the field.
        type(signUp, R.id.etPhNo, "", R.id.btnNext)
        assertEquals(app.getString(R.string.error_field_required), field.error.toString())
        // Nine digits: refused as invalid.
        type(signUp, R.id.etPhNo, "981234567", R.id.btnNext)
        assertEquals(app.getString(R.string.error_invalid_phoneno), field.error.toString())
        // Idles the main looper before checking that nothing started and the server issued no code
        // for the short number.
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(signUp).nextStartedActivity)
        assertNull(server.lastOtp("981234567"))

        // Ten digits pass validation and reach the server.
        type(signUp, R.id.etPhNo, "9812345678", R.id.btnNext)
        val otp = started(signUp)
        assertStarts(OtpVerificationActivity::class.java, otp)
        // A new number is flagged as a new user and sent on at registration step 2.
        assertEquals("1", otp.getStringExtra("usernew"))
        assertEquals("2", otp.getStringExtra("registration_step"))
        assertNotNull(otp.getStringExtra("userid"))
        assertNotNull(server.lastOtp("9812345678"))
    }

    /** No server answering: sign-up shows the presenter's error ("Please try again!!!") and stays on the screen. */
    @Test
    fun unreachableServerAsksToTryAgain() {
        // Stopped before the screen is built, so the sign-up request gets no answer.
        server.stop()
        val signUp = signUpScreen()
        type(signUp, R.id.etPhNo, "9812340009", R.id.btnNext)
        // Polls until a dialog with the presenter's error text shows.
        waitFor { dialog("Please try again!!!") != null }
        assertNull(shadowOf(signUp).nextStartedActivity)
    }

    /** Job 3: empty and wrong codes are refused; Resend works after the countdown; the new code leads a new user to the avatar step. */
    @Test
    fun newUserVerifiesResentOtp() {
        val intent = signUp("9812340001")
        val otp = otpScreen(intent)
        val resend = otp.findViewById<Button>(R.id.btnResend)
        // Empty code: refused on the field.
        type(otp, R.id.etOtpVerify, "", R.id.btnVerify)
        assertEquals(app.getString(R.string.error_field_required), otp.findViewById<EditText>(R.id.etOtpVerify).error.toString())
        // A code the server did not issue: an error dialog appears and the screen stays.
        type(otp, R.id.etOtpVerify, "00000", R.id.btnVerify)
        waitFor { dialog("Invalid OTP, please try again") != null }
        assertNull(shadowOf(otp).nextStartedActivity)

        // Resend is locked while the countdown runs.
        assertFalse(resend.isClickable)
        // Advances the main looper's clock by 121 seconds, past the countdown's end.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS)
        assertTrue(resend.isClickable)
        assertEquals("Resend", resend.text.toString())
        resend.performClick()
        waitFor { !resend.isEnabled }   // the server answered success: the countdown starts again
        assertFalse(resend.isClickable)

        // lastOtp now returns the resent code, so verification uses the newest one.
        type(otp, R.id.etOtpVerify, server.lastOtp("9812340001"), R.id.btnVerify)
        val next = started(otp)
        assertStarts(RegisterAvtarActivity::class.java, next)
        // The user id from the sign-up answer travels on as userIdSession.
        assertEquals(intent.getStringExtra("userid"), next.getStringExtra("userIdSession"))
        // A new user is not logged in until registration completes.
        assertFalse(SessionManager(app).isLoggedIn)
    }

    /** Job 3: a user at step 3 goes on to life details (code filled in by "verifiybroadcast"); a registered user is logged in and sent home. */
    @Test
    fun knownUsersRouteByRegistrationStep() {
        // Prepares a user at step 3 through direct calls: registered, code verified, then name and
        // avatar given.
        val id = api().getUserDetails("device", "fcm", "9812340002").execute().body()!!.userId
        api().getOTP(id, server.lastOtp("9812340002")).execute()
        named(id)
        // Signing up again with the same number opens the OTP screen for that existing user.
        val midway = otpScreen(signUp("9812340002"))
        app.sendBroadcast(Intent("verifiybroadcast").putExtra("verificationcode", " " + server.lastOtp("9812340002") + " "))
        val details = started(midway)
        assertStarts(UserDetailActivity::class.java, details)
        assertEquals(id, details.getStringExtra("userIdSession"))
        assertEquals(server.lastOtp("9812340002"), midway.findViewById<EditText>(R.id.etOtpVerify).text.toString())

        // A fully registered user; the returned value is the id the session must hold after login.
        val done = HomeSetup.user(server, "9812340003", "Ravi", 12.97, 77.59)
        val otp = otpScreen(signUp("9812340003"))
        type(otp, R.id.etOtpVerify, server.lastOtp("9812340003"), R.id.btnVerify)
        assertStarts(HomeMainActivity::class.java, started(otp))
        // Logging in stored that user's id under KEY_ID.
        assertEquals(done, SessionManager(app).userDetails[SessionManager.KEY_ID])
    }

    /** Job 4: a new Facebook user gives a mobile number (empty / short refused), gets an OTP and reaches the avatar step. */
    @Test
    fun newFacebookUserAddsMobileAndVerifies() {
        // A Facebook id unknown to the server is treated as a new user and asked for a mobile
        // number.
        val mobileIntent = facebook("fb-1", "Asha", "asha@example.com")
        assertStarts(OtpFbMobileActivity::class.java, mobileIntent)
        assertEquals("1", mobileIntent.getStringExtra("usernew"))
        val mobile = Robolectric.buildActivity(OtpFbMobileActivity::class.java, mobileIntent).setup().get()
        val field = mobile.findViewById<EditText>(R.id.etPhnum)
        // Same empty and too-short checks as phone sign-up.
        type(mobile, R.id.etPhnum, "", R.id.btnSubmit)
        assertEquals(app.getString(R.string.error_field_required), field.error.toString())
        type(mobile, R.id.etPhnum, "98123", R.id.btnSubmit)
        assertEquals(app.getString(R.string.error_invalid_phoneno), field.error.toString())
        // Idles the main looper; no screen may start after a refused number.
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(mobile).nextStartedActivity)

        type(mobile, R.id.etPhnum, "9812340004", R.id.btnSubmit)
        val otpIntent = started(mobile)
        assertStarts(OtpVerificationActivity::class.java, otpIntent)
        val otp = otpScreen(otpIntent)
        type(otp, R.id.etOtpVerify, server.lastOtp("9812340004"), R.id.btnVerify)
        val avatar = started(otp)
        assertStarts(RegisterAvtarActivity::class.java, avatar)
        // The avatar step receives the user id plus the name, email and Facebook id from the login
        // result.
        assertEquals(mobileIntent.getStringExtra("userid"), avatar.getStringExtra("userIdSession"))
        assertEquals("Asha", avatar.getStringExtra("username"))
        assertEquals("asha@example.com", avatar.getStringExtra("uidemail"))
        assertEquals("fb-1", avatar.getStringExtra("userIdFB"))
    }

    /** Job 4: a known Facebook user resumes at the avatar step, then life details, and once registered is logged in and sent home. */
    @Test
    fun knownFacebookUserRoutesByStep() {
        // Prepares a Facebook user: registered with the Facebook id, a mobile number attached, and
        // its code verified.
        val id = api().getUserFbDetails("device", "fcm", "ravi@example.com", "fb-2").execute().body()!!.userId
        api().getFbOtp(id, "9812340005").execute()
        api().getOTP(id, server.lastOtp("9812340005")).execute()
        // Logging in again resumes at the avatar step.
        val avatar = facebook("fb-2", "Ravi", "ravi@example.com")
        assertStarts(RegisterAvtarActivity::class.java, avatar)
        assertEquals(id, avatar.getStringExtra("userIdSession"))

        // With name and avatar given, the next login goes to life details.
        named(id)
        val details = facebook("fb-2", "Ravi", "ravi@example.com")
        assertStarts(UserDetailActivity::class.java, details)
        assertEquals(id, details.getStringExtra("userIdSession"))

        // Once details and quiz are done, login sends the user home and stores the session.
        registered(id)
        assertStarts(HomeMainActivity::class.java, facebook("fb-2", "Ravi", "ravi@example.com"))
        assertEquals(id, SessionManager(app).userDetails[SessionManager.KEY_ID])
    }

    /** Job 5: a Google account (with or without an email) signs up through the same presenter and, being new, is asked for its mobile number. */
    @Test
    fun googleSignUpAsksForMobile() {
        val signUp = signUpScreen()
        signUp.findViewById<Button>(R.id.btnGoogleLogin).performClick()
        val form = shadowOf(signUp).nextStartedActivity
        assertStarts(SignInFormActivity::class.java, form)
        // Returns the Google form's result with id, email, display name and photo URL.
        shadowOf(signUp).receiveResult(form, Activity.RESULT_OK, Intent().putExtra("id", "g-1")
                .putExtra("email", "kiran@example.com").putExtra("displayName", "Kiran").putExtra("photoUrl", "http://photo/k.jpg"))
        // A new Google account is asked for a mobile number, with its profile passed on.
        val mobile = started(signUp)
        assertStarts(OtpFbMobileActivity::class.java, mobile)
        assertEquals("kiran@example.com", mobile.getStringExtra("uidemail"))
        assertEquals("Kiran", mobile.getStringExtra("username"))
        assertEquals("g-1", mobile.getStringExtra("userIdFB"))
        // Sign-up type and photo URL are kept in static fields of SignUpActivity.
        assertEquals("GOOGLE", SignUpActivity.SIGNUP_TYPE)
        assertEquals("http://photo/k.jpg", SignUpActivity.photoURI)

        // An account that shares no email signs up all the same.
        val noEmail = signUpScreen()
        noEmail.findViewById<Button>(R.id.btnGoogleLogin).performClick()
        // Only an id is returned; the form's intent is taken straight from the queue.
        shadowOf(noEmail).receiveResult(shadowOf(noEmail).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("id", "g-2"))
        assertStarts(OtpFbMobileActivity::class.java, started(noEmail))
        // SIGNUP_TYPE is static, so it is set back to NORMAL for tests that run later in the same
        // process.
        SignUpActivity.SIGNUP_TYPE = "NORMAL"
    }
}
