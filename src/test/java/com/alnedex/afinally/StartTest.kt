/*
 * Follows a first launch from splash through the intro slides to sign-up, then checks that a
 * second launch of the intro goes straight to sign-up.
 */
package com.alnedex.afinally

import android.support.v4.view.ViewPager
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** Job 1: splash opens the intro once; its slides page, Next opens sign-up; later launches skip it. */
    @Test
    fun splashThenIntroOnceThenSignUp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Moves the looper clock 2.1 seconds so the splash's delayed start runs.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS)
        val intro = shadowOf(splash).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, intro.component!!.className)

        val introActivity = Robolectric.buildActivity(IntroActivity::class.java, intro).setup().get()
        // Waits until the pager has its adapter before counting slides.
        waitFor { introActivity.findViewById<ViewPager>(R.id.viewPager).adapter != null }
        assertEquals(3, introActivity.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        // Called directly, with the pager as the clicked view.
        introActivity.onNextActivity(introActivity.findViewById(R.id.viewPager))
        assertEquals(SignUpActivity::class.java.name, shadowOf(introActivity).nextStartedActivity.component!!.className)

        // Built without an intent, it starts sign-up at once because the intro was already shown.
        val again = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        assertEquals(SignUpActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
