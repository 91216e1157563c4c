package com.alnedex.afinally

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.ApiServer
import java.util.concurrent.TimeUnit

/**
 * The host's part of the README's start command (not a test): runs the app from its launcher
 * activity under Robolectric against the API server replacement on CommonUtilities' default port,
 * and prints what each screen shows as the start chain moves on.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun start() {
        val server = ApiServer.start(8085)
        // The device's id, which a real device always has (SignUpActivity reads it).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "host")
        try {
            var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            show(activity)
            for (step in 0 until 3) {
                ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
                // Sign-up next asks for permissions (the system's screen, not the app's): the chain ends there.
                val next: Intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null } ?: break
                val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                activity = Robolectric.buildActivity(type, next).setup().get()
                repeat(20) { waitFor { true }; Thread.sleep(25) }
                show(activity)
                if (activity is IntroActivity) activity.onNextActivity(activity.window.decorView)
            }
        } finally {
            server.stop()
        }
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString().trim()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
