/*
 * Robolectric tests that walk a user through the avatar, life-details and quiz screens against a
 * stub ApiServer that setUp starts fresh for each test. Each test first builds a user with direct
 * API calls, through verified or registerUser. It then opens a screen with that user's id in the
 * "userIdSession" extra and drives its views. Finally it checks the next started activity and what
 * the server stored. Every helper reads the shared server and application, so setUp must run
 * before any of them.
 */
package com.alnedex.afinally

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.ApiServer
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** Jobs 6-8: the registration steps after the OTP, each started as the step before starts it. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    /**
     * Replaced in setUp for every test and stopped in tearDown; some tests stop it early so that
     * later requests go unanswered.
     */
    private lateinit var server: ApiServer
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startServer()
        // The same string that verified sends as the device id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device")
        // Granted up front, so the screens see CAMERA as already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Wraps a string as a text/plain body, the form that getUserName's text parts take.
     */
    private fun text(s: String) = RequestBody.create(MediaType.parse("text/plain"), s)
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)
    private fun Activity.click(id: Int) = view<View>(id).performClick()
    /**
     * Searches the view tree depth first and is true as soon as any TextView's text equals s
     * exactly; any other kind of view never matches.
     */
    private fun View.shows(s: String): Boolean = this is TextView && text.toString() == s ||
            this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(s) }

    /** A user who verified the OTP; with [name], also past the name-and-avatar step. */
    private fun verified(mobile: String, name: String? = null): String {
        // Each test passes its own mobile number (…01 to …09), so the users it creates never share
        // an id.
        val id = api().getUserDetails("device", "fcm", mobile).execute().body()!!.userId
        // Verifies with the OTP the server issued last for this mobile, as the OTP screen would.
        api().getOTP(id, server.lastOtp(mobile)).execute()
        // The image file name includes the id, so each user uploads a different file; the last two
        // parts are an empty field and the sign-up type.
        if (name != null) api().getUserName(text(id), text(name), MultipartBody.Part.createFormData("image", "me.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), jpeg("me$id.jpg"))), text(""), text("NORMAL")).execute()
        return id
    }

    /**
     * setup() runs the activity through create, start and resume, so its first requests are
     * already sent when this returns.
     */
    private fun <A : Activity> open(type: Class<A>, id: String): A =
            Robolectric.buildActivity(type, Intent(app, type).putExtra("userIdSession", id)).setup().get()

    /** Picks a birthday in the date picker the birthday field opens. */
    private fun UserDetailActivity.pickBirthday(year: Int, month: Int, day: Int): DatePickerDialog {
        view<View>(R.id.etBirthday).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so (1995, 5, 15) is 15 June 1995.
        picker.datePicker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the posted date callback, so the field is filled before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle()
        return picker
    }

    /** The activity [from] started, once the server has answered. */
    private fun started(from: Activity): Intent {
        // Peeks first, because nextStartedActivity removes the intent it returns and the wait must
        // not use it up.
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    /**
     * Takes the latest dialog to be the screen's ProgressDialog; a different dialog shown last
     * would fail the cast.
     */
    private fun loaded() = waitFor { !(ShadowDialog.getLatestDialog() as ProgressDialog).isShowing }

    /** Job 6: a gallery photo is compressed to 612 px wide and uploaded with the name; OK opens the life details. */
    @Test
    fun galleryAvatarIsCompressedAndUploadedWithTheName() {
        val me = verified("9100000001")
        // Registers PickedImages under the authority "media.test", so the content URI sent back at
        // the pick resolves.
        Robolectric.setupContentProvider(PickedImages::class.java, "media.test")
        // A 1224×918 source: scaled to 612 px wide, that is a factor of 0.5, giving 918 × 0.5 =
        // 459 px high, the size checked at the end.
        ImageIO.write(BufferedImage(1224, 918, BufferedImage.TYPE_INT_RGB), "jpg", File(app.filesDir, "big.jpg"))
        val screen = open(RegisterAvtarActivity::class.java, me)
        screen.view<EditText>(R.id.edtUname).setText("Meera")
        screen.click(R.id.fabuserpic)
        // Takes the second entry of the chooser; the next assertion shows that this entry is the
        // gallery pick.
        choose(1)
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Delivers the picked URI to the activity's result handler, which loads and compresses the
        // image.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media.test/big.jpg")))
        loaded()
        screen.click(R.id.btnNext)
        confirm("Profile picture saved")
        val next = started(screen)
        assertEquals(UserDetailActivity::class.java.name, next.component!!.className)
        assertEquals(me, next.getStringExtra("userIdSession"))
        val profile = profileOf(me)
        assertEquals("Meera", profile.name)
        // The stored ProfileImage is a path relative to the server's image base URL.
        val avatar = ImageIO.read(URL(server.imageBaseUrl() + profile.ProfileImage))
        assertEquals(listOf(612, 459), listOf(avatar.width, avatar.height))
    }

    /** Job 6 rules: a blank name and a missing image are refused unsent; a camera photo then counts as the image. */
    @Test
    fun avatarNeedsANameAndAnImageWhichTheCameraCanGive() {
        val me = verified("9100000002")
        val screen = open(RegisterAvtarActivity::class.java, me)
        val userName = screen.view<EditText>(R.id.edtUname)
        // Two spaces, so the name is blank once trimmed, yet the field is not empty.
        userName.setText("  ")
        screen.click(R.id.btnNext)
        assertEquals(app.getString(R.string.error_field_required), userName.error?.toString())
        userName.setText("Meera")
        screen.click(R.id.btnNext)
        waitFor { screen.window.decorView.shows("Please Upload The Image") }
        // The name is still empty on the server, which shows the refused attempt sent nothing.
        assertEquals("", profileOf(me).name)

        // The device has a camera app and a DCIM/Camera folder; the camera writes its photo where it is told.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // Makes the external storage root the parent of DCIM, so paths the app builds under
        // external storage fall inside this folder.
        ShadowEnvironment.setExternalStorageDirectory(dcim.parentFile!!.toPath())
        File(dcim, "Camera").mkdirs()
        screen.click(R.id.fabuserpic)
        choose(0)
        val capture = shadowOf(screen).nextStartedActivityForResult
        // The test stands in for the camera app: it writes a JPEG to the output URI the screen
        // asked for.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(output)!!.use { it.write(jpeg("shot.jpg").readBytes()) }
        // The data is null because a capture that writes to EXTRA_OUTPUT returns no data of its
        // own.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null)
        loaded()
        screen.click(R.id.btnNext)
        confirm("Profile picture saved")
        assertEquals("Meera", profileOf(me).name)
        assertNotEquals("", profileOf(me).ProfileImage)
    }

    /** Job 6 after a Google sign-in with no social id passed on: with no image picked, the account photo shown is the avatar. */
    @Test
    fun googleAccountPhotoIsTheAvatar() {
        val me = verified("9100000007")
        // These are static fields, so they outlive the activity; the sign-up type is set back to
        // NORMAL afterwards.
        SignUpActivity.SIGNUP_TYPE = "GOOGLE"               // as the Google sign-in leaves them
        SignUpActivity.photoURI = "http://photo/k.jpg"
        // The name comes from the "username" extra, and no image is picked at all.
        val screen = Robolectric.buildActivity(RegisterAvtarActivity::class.java, Intent(app, RegisterAvtarActivity::class.java)
                .putExtra("userIdSession", me).putExtra("username", "Kiran")).setup().get()
        screen.click(R.id.btnNext)
        confirm("Profile picture saved")
        SignUpActivity.SIGNUP_TYPE = "NORMAL"
        assertEquals("Kiran", profileOf(me).name)
        assertNotEquals("", profileOf(me).ProfileImage)
    }

    /** Job 7: states and their cities come from the server; birthday, profession, distance are saved; the quiz opens. */
    @Test
    fun lifeDetailsWithPlacesFromTheServerLeadToTheQuiz() {
        val me = verified("9100000003", "Meera")
        val screen = open(UserDetailActivity::class.java, me)
        val states = screen.view<Spinner>(R.id.spStates)
        val cities = screen.view<Spinner>(R.id.spCities)
        // The adapter is set only once the states answer has arrived.
        waitFor { states.adapter != null }
        assertEquals(listOf("Select State", "Karnataka", "Maharashtra", "Delhi", "Tamil Nadu"),
                (0 until states.count).map { states.getItemAtPosition(it) })
        // Index 2 is Maharashtra, because index 0 holds the "Select State" prompt; false turns off
        // the selection animation.
        states.setSelection(2, false)
        // Idling the main looper on each check lets the selection listener and the city response
        // callback run.
        waitFor { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); cities.adapter != null }
        assertEquals(listOf("Mumbai", "Pune"), (0 until cities.count).map { cities.getItemAtPosition(it) })

        screen.pickBirthday(1995, 5, 15)
        // The field shows day-month-year, with the month back to one-based: 15-06-1995.
        assertEquals("15-06-1995", screen.view<EditText>(R.id.etBirthday).text.toString())
        screen.view<EditText>(R.id.etProfession).setText("Architect")
        screen.view<EditText>(R.id.etDistance).setText("25")
        screen.click(R.id.btnContinue)
        val quiz = started(screen)
        assertEquals(QuizActivity::class.java.name, quiz.component!!.className)
        assertEquals(me, quiz.getStringExtra("userIdSession"))
        val profile = profileOf(me)
        assertEquals(listOf("Architect", "25"), listOf(profile.profession, profile.matchKm))
        // The server holds the same date as year-month-day.
        assertEquals("1995-06-15", HomeSetup.serverUser(server, me, "birthDate"))
    }

    /** Job 7 with no places answered (first city request, then the states): the lists stay empty. */
    @Test
    fun lifeDetailsWithoutPlacesFromTheServer() {
        val me = verified("9100000008", "Meera")
        val screen = open(UserDetailActivity::class.java, me)
        val states = screen.view<Spinner>(R.id.spStates)
        val cities = screen.view<Spinner>(R.id.spCities)
        waitFor { states.adapter != null }
        // Stopped after the states have loaded, so only the city request goes unanswered.
        server.stop()
        states.setSelection(2, false)
        waitFor { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); cities.adapter != null }
        assertEquals(0, cities.count)
        // A second screen opened with the server down, so this time the states request fails too.
        val offline = open(UserDetailActivity::class.java, me)
        waitFor { offline.view<Spinner>(R.id.spStates).adapter != null }
        assertEquals(0, offline.view<Spinner>(R.id.spStates).count)
    }

    /** Job 7 rules: birthday (no later than 18 years back), profession and distance are required, each unsent. */
    @Test
    fun lifeDetailsNeedAnAdultBirthdayProfessionAndDistance() {
        val me = verified("9100000004", "Meera")
        val screen = open(UserDetailActivity::class.java, me)
        waitFor { screen.view<Spinner>(R.id.spStates).adapter != null }
        val required = app.getString(R.string.error_field_required)
        val birthday = screen.view<EditText>(R.id.etBirthday)
        val profession = screen.view<EditText>(R.id.etProfession)
        val next = screen.view<View>(R.id.btnContinue)
        next.performClick()
        assertEquals(required, birthday.error?.toString())

        val picker = screen.pickBirthday(1990, 0, 31)
        // No later day can be picked than the one 18 years back.
        val adult = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }.timeInMillis
        assertTrue(picker.datePicker.maxDate in adult - TimeUnit.DAYS.toMillis(1)..adult)

        next.performClick()
        assertEquals(required, profession.error?.toString())
        profession.setText("Architect")
        next.performClick()
        assertEquals(required, screen.view<EditText>(R.id.etDistance).error?.toString())
        // An empty birthDate on the server shows that none of the refused attempts reached it.
        assertEquals("", HomeSetup.serverUser(server, me, "birthDate"))
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    /** The quiz for a user past the life details, its interests loaded from the server. */
    private fun quiz(mobile: String): Pair<QuizActivity, RecyclerView> {
        val quiz = open(QuizActivity::class.java, registerUser(mobile, "Meera", personal = false))
        val interests = quiz.view<RecyclerView>(R.id.rvquiz)
        // The test relies on the server giving exactly six interests.
        waitFor { interests.adapter?.itemCount == 6 }
        return quiz to interests
    }

    private fun RecyclerView.tap(position: Int) {
        // Rows exist only after the RecyclerView has laid out, so the test waits for the holder
        // before tapping.
        waitFor { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.fabInterest).performClick()
    }

    /** Job 8: interests from the server, sex, status and identity complete the registration: session and home. */
    @Test
    fun quizCompletesRegistrationAndOpensHome() {
        val (quiz, interests) = quiz("9100000005")
        val me = quiz.intent.getStringExtra("userIdSession")!!
        quiz.click(R.id.btnWoman)
        // Choosing Woman relabels the same-sex identity option as "Lesbian".
        assertEquals("Lesbian", quiz.view<TextView>(R.id.txtLesbianOrgay).text.toString())
        quiz.click(R.id.btnSingle)
        quiz.click(R.id.fabBisexual)
        // Positions 0 and 2 are stored as "Friendship,Relationship", joined by a comma.
        interests.tap(0)
        interests.tap(2)
        quiz.click(R.id.btnContinue)
        assertEquals(HomeMainActivity::class.java.name, started(quiz).component!!.className)
        val session = SessionManager(app)
        assertTrue(session.isLoggedIn)
        assertEquals(me, session.userDetails[SessionManager.KEY_ID])
        val profile = profileOf(me)
        assertEquals(listOf("Woman", "Single", "Bisexual", "Friendship,Relationship"),
                listOf(profile.sex, profile.maritalStatus, profile.sexualIdentity, profile.Interest))
    }

    /** Job 8 rule: an interest tapped twice is unselected again; with none chosen a dialog warns and nothing is sent. */
    @Test
    fun quizWithoutAnInterestOnlyWarns() {
        val (quiz, interests) = quiz("9100000006")
        quiz.click(R.id.btnMan)
        quiz.click(R.id.btnMarried)
        quiz.click(R.id.fabStraight)
        interests.tap(1)
        // The second tap on the same row deselects it, so no interest is left chosen.
        interests.tap(1)
        quiz.click(R.id.btnContinue)
        assertNotNull(dialog("Please Select Appropriate Option"))
        assertNull(shadowOf(quiz).nextStartedActivity)
        assertFalse(SessionManager(app).isLoggedIn)
        // Sex is still empty on the server, so the quiz sent nothing.
        assertEquals("", profileOf(quiz.intent.getStringExtra("userIdSession")!!).sex)
    }

    /** Job 8 rule: interests not loaded (no server answering): Continue only warns. */
    @Test
    fun quizWithoutInterestsFromTheServerOnlyWarns() {
        val me = registerUser("9100000009", "Meera", personal = false)
        // Stopped before the quiz opens, so the interests request fails and the list stays empty.
        server.stop()
        val quiz = open(QuizActivity::class.java, me)
        // Waits for the progress dialog to close after the failed load before tapping.
        loaded()
        quiz.click(R.id.btnWoman)
        quiz.click(R.id.btnSingle)
        quiz.click(R.id.fabBisexual)
        quiz.click(R.id.btnContinue)
        assertNotNull(dialog("Please Select Appropriate Option"))
        assertNull(shadowOf(quiz).nextStartedActivity)
    }
}
