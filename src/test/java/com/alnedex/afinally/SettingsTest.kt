/*
 * Drives the settings screen under Robolectric against a local API server that each test starts on
 * a free port and stops afterwards. setUp registers a user through the synchronous api() client
 * and logs them in before any screen is built, so tests that open SettingActivity do so as that
 * user. Tests click views, then read the outcome from the started-intent queue, the latest dialog,
 * SettingsManager, SessionManager, Realm, shared preferences and the server's stored feedback.
 * Network answers arrive on the main looper, so waitFor idles it until the awaited dialog or
 * callback shows up.
 */
package com.alnedex.afinally

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.alnedex.afinally.MVP.FeedBackView
import com.alnedex.afinally.MVP.FeedbackPresenter
import com.alnedex.afinally.MessageServer.ChatInformation
import com.alnedex.afinally.MessageServer.ChatPartners
import com.alnedex.afinally.MessageServer.RoosterConnectionService
import com.alnedex.afinally.receiver.MyAlarmReceiver
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import stubserver.ApiServer

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Started in setUp and stopped in tearDown, once per test.
     */
    private lateinit var server: ApiServer
    /**
     * Id the server assigned when setUp registered the phone number; feedback, subscription and
     * profile lookups below all use it.
     */
    private lateinit var userId: String
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Must come first: startServer repoints CommonUtilities.BASE_URL, which the api() call on
        // the next line builds its client from.
        server = startServer()
        // Synchronous registration call; the !! makes setUp fail at once if the server sent no
        // body.
        userId = api().getUserDetails("device", "fcm", "9876500011").execute().body()!!.userId
        logIn(userId)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * setup() takes the activity through create, start and resume, so its views and click
     * listeners exist when the test gets it.
     */
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /**
     * Latest dialog shown anywhere in the test; the cast fails if it is not a support-library
     * AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Text of the dialog's standard message view; the !! fails for a dialog without one.
     */
    private fun message(d: Dialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Sign-out is expected to leave this receiver at COMPONENT_ENABLED_STATE_DISABLED.
     */
    private fun alarmReceiverState() = context.packageManager
            .getComponentEnabledSetting(ComponentName(context, MyAlarmReceiver::class.java))

    /** Signed out: one sign-up screen, started over the cleared back stack, and the settings screen closed. */
    private fun assertSignedOut(activity: SettingActivity) {
        // nextStartedActivity removes the intent from the shadow's queue, which lets the second
        // call below show that nothing else was started.
        val signUp = shadowOf(activity).nextStartedActivity
        assertEquals(SignUpActivity::class.java.name, signUp.component!!.className)
        // Compared with equals, so any extra flag on the intent fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, signUp.flags)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    /** Job 18: notifications screen, links, feedback stored on the server, sign out clears session, chat data and chat login. */
    @Test
    fun settingsScreen() {
        val activity = open()
        activity.findViewById<TextView>(R.id.tvNotifications).performClick()
        val notifications = shadowOf(activity).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, notifications.component!!.className)
        // The intent the settings screen fired builds the notifications screen, so that screen
        // starts with the same extras.
        val notificationScreen = Robolectric.buildActivity(NotificationActivity::class.java, notifications).setup().get()
        val swNotification = notificationScreen.findViewById<Switch>(R.id.swNotification)
        // Notifications start enabled; one click must turn the stored setting off, not only the
        // switch.
        assertTrue(swNotification.isChecked)
        swNotification.performClick()
        assertFalse(SettingsManager(context).isNotificationEnable)

        activity.findViewById<TextView>(R.id.tvPrivacy).performClick()
        // Only the data string is checked here; the About link below also checks for ACTION_VIEW.
        assertEquals(CommonUtilities.PRIVACY_URL, shadowOf(activity).nextStartedActivity.dataString)
        activity.findViewById<TextView>(R.id.tvAbout).performClick()
        val about = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, about.action)
        assertEquals(CommonUtilities.ABOUT_US_URL, about.dataString)

        activity.findViewById<TextView>(R.id.tvFeedback).performClick()
        val feedback = dialog()
        feedback.findViewById<EditText>(R.id.etFeedback)!!.setText("Lovely app")
        // The positive button sends the text, and the dialog must close before the answer arrives.
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(feedback.isShowing)
        // The answer lands on the main looper; waitFor idles it until a newer dialog replaces the
        // feedback one, failing after 15 seconds.
        waitFor { ShadowDialog.getLatestDialog() !== feedback }
        assertEquals("Thank you for your feedback", message(ShadowDialog.getLatestDialog()))
        // A list holding exactly this one entry shows a single request reached the server.
        assertEquals(listOf("Lovely app"), server.feedbackOf(userId))

        // Seeds one chat partner and one chat message so sign-out has Realm data to delete.
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.createObject(ChatPartners::class.java).userId = "7"
        realm.createObject(ChatInformation::class.java).chatMessage = "hi"
        realm.commitTransaction()
        val chatLogin = PreferenceManager.getDefaultSharedPreferences(context)
        // commit() writes synchronously, so the keys are stored before sign-out is clicked.
        chatLogin.edit().putString("xmpp_jid", "$userId@localhost").putString("xmpp_password", "password")
                .putBoolean("xmpp_logged_in", true).commit()
        activity.findViewById<TextView>(R.id.tvSignOut).performClick()
        // Sign-out must stop the chat connection service; nextStoppedService reads Robolectric's
        // record of stopService calls.
        assertEquals(RoosterConnectionService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
        assertFalse(chatLogin.contains("xmpp_logged_in") || chatLogin.contains("xmpp_jid") || chatLogin.contains("xmpp_password"))
        assertFalse(SessionManager(context).isLoggedIn)
        // Queried through the same instance that seeded the data; both tables must now be empty.
        assertEquals(0, realm.where(ChatPartners::class.java).findAll().size)
        assertEquals(0, realm.where(ChatInformation::class.java).findAll().size)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, alarmReceiverState())
        assertSignedOut(activity)
    }

    /** Empty feedback is refused in the dialog and nothing reaches the server. */
    @Test
    fun emptyFeedbackRejected() {
        val activity = open()
        activity.findViewById<TextView>(R.id.tvFeedback).performClick()
        val feedback = dialog()
        // Clicked with the field left empty.
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The dialog stays open and the field carries the required-field error.
        assertTrue(feedback.isShowing)
        assertEquals(activity.getString(R.string.error_field_required), feedback.findViewById<EditText>(R.id.etFeedback)!!.error)
        assertTrue(server.feedbackOf(userId).isEmpty())
    }

    /** The server answering feedback with an error status: the presenter reports an error. */
    @Test
    fun feedbackServerErrorReported() {
        // BASE_URL is global; it is changed only for this test, and the next test's setUp resets
        // it through startServer. Under this extra path the feedback call gets an error status.
        CommonUtilities.BASE_URL = server.baseUrl() + "old/"
        // Set only by onFeedBackViewError; the other callbacks do nothing, so a success or failure
        // answer leaves it false and waitFor fails.
        var error = false
        FeedbackPresenter(object : FeedBackView {
            override fun showFeedBackViewProgressBar() {}
            override fun hideFeedBackViewProgressBar() {}
            override fun onFeedBackViewSuccess(success: String, message: String) {}
            override fun onFeedBackViewFail(message: String) {}
            override fun onFeedBackViewError() { error = true }
        }, userId, "Lovely app").callUserFeedback()
        waitFor { error }
    }

    /** Delete account: confirmed, the server removes the user; "Ok" signs out. */
    @Test
    fun deleteAccount() {
        val activity = open()
        activity.findViewById<TextView>(R.id.tvDltAcnt).performClick()
        val confirm = dialog()
        // Confirms the deletion.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits for the answer dialog that replaces the confirmation.
        waitFor { ShadowDialog.getLatestDialog() !== confirm }
        val done = dialog()
        assertEquals("Your account has been deleted", message(done))
        // Asking the server for the deleted user's profile now yields success "0".
        assertEquals("0", api().getUserprofileDetail(userId).execute().body()!!.getsuccess())

        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()         // the dialog hands the click on through its handler
        // After Ok the session is cleared and the alarm receiver disabled, as on sign-out.
        assertFalse(SessionManager(context).isLoggedIn)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, alarmReceiverState())
        assertSignedOut(activity)
    }

    /** Hiding ads: a non-premium user is sent to Go Premium and nothing is saved; a premium user's choice is saved. */
    @Test
    fun hideAdsPremiumOnly() {
        // var, because it is reassigned to a fresh screen once the user is premium.
        var activity = open()
        val sponsor = activity.findViewById<Switch>(R.id.swHideSponsorAd)
        // For a non-premium user the click opens the purchase screen instead of saving.
        sponsor.performClick()
        assertEquals(BuyPackageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The switch is put back unchecked and nothing is stored.
        assertFalse(sponsor.isChecked)
        assertFalse(SettingsManager(context).isHideSponsorAd)
        activity.findViewById<Switch>(R.id.swHideVideoAd).performClick()
        assertEquals(BuyPackageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(SettingsManager(context).isHideVideoAd)

        // A paid subscription recorded on the server makes the user premium.
        assertEquals("1", subscribe(userId))
        // userProfile is global app state, so the premium flag is in place before the next screen
        // is built.
        MyApplication.userProfile = profileOf(userId)
        assertTrue(MyApplication.userProfile.isPremium)
        activity = open()
        activity.findViewById<Switch>(R.id.swHideSponsorAd).performClick()
        activity.findViewById<Switch>(R.id.swHideVideoAd).performClick()
        // No purchase screen this time: both clicks were saved instead.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertTrue(SettingsManager(context).isHideSponsorAd)
        assertTrue(SettingsManager(context).isHideVideoAd)
        // A second click turns the saved value back off.
        activity.findViewById<Switch>(R.id.swHideVideoAd).performClick()
        assertFalse(SettingsManager(context).isHideVideoAd)
    }
}
