package com.alnedex.afinally

import android.app.AlarmManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.support.design.widget.FloatingActionButton
import android.view.View
import android.widget.TextView
import com.alnedex.afinally.Fragment.Match
import com.alnedex.afinally.Model.DatingMatchDetails
import com.daprlabs.aaron.swipedeck.SwipeDeck
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

@RunWith(RobolectricTestRunner::class)
class MatchTest {

    private lateinit var server: ApiServer
    private lateinit var me: String
    private lateinit var ravi: String
    private lateinit var kiran: String
    private lateinit var dev: String

    @Before
    fun setUp() {
        server = startServer()
        me = HomeSetup.user(server, "9800000021", "Asha", 12.97, 77.59)
        ravi = HomeSetup.user(server, "9800000022", "Ravi", 12.98, 77.59)
        kiran = HomeSetup.user(server, "9800000023", "Kiran", 12.99, 77.59)
        dev = HomeSetup.user(server, "9800000024", "Dev", 13.00, 77.59)
    }

    @After
    fun tearDown() = server.stop()

    private fun deck(home: HomeMainActivity): SwipeDeck = HomeSetup.shown(home)!!.view!!.findViewById(R.id.swipe_deck)

    /** Opens home and waits for the match cards; returns the names on them (ads by their title). */
    private fun openDeck(): Pair<HomeMainActivity, List<String>> {
        val home = HomeSetup.openHome(me)
        waitFor { HomeSetup.shown(home) is Match && (deck(home).adapter?.count ?: 0) > 0 }
        val cards = deck(home).adapter!!
        return Pair(home, (0 until cards.count).map { (cards.getItem(it) as com.alnedex.afinally.Model.DatingMatchDetails).name })
    }

    /** The top card: the last one drawn that is not sliding off. */
    private fun top(home: HomeMainActivity): View {
        val deck = deck(home)
        return (deck.childCount - 1 downTo 0).map { deck.getChildAt(it) }.first { it.isEnabled }
    }

    private fun topName(home: HomeMainActivity) = top(home).findViewById<TextView>(R.id.tvName).text.toString()

    private fun click(home: HomeMainActivity, id: Int) = HomeSetup.shown(home)!!.view!!.findViewById<FloatingActionButton>(id).performClick()

    /** A paid 1-month package, as the payment screen records it. */
    private fun premium() = subscribe(me)

    private fun liked() = HomeSetup.serverUser(server, me, "likes") as Map<*, *>

    /** Job 10: cards near the device's location; tap opens the profile; like (a mutual one makes chat partners), dislike, ad, location alarm. */
    @Test
    fun matchDeckLikesAndDislikes() {
        api().getlike(ravi, me).execute()
        val (home, names) = openDeck()
        assertEquals(listOf("Ravi", "Kiran", "Coffee House", "Dev"), names)

        top(home).performClick()
        val profile = shadowOf(home).nextStartedActivity
        assertEquals(PartnersProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(ravi, profile.getStringExtra("id"))

        click(home, R.id.fabLove)
        waitFor { api().getChat(me).execute().body()!!.getChatPartnersData().map { it.id } == listOf(ravi) }
        assertEquals("Kiran", topName(home))
        click(home, R.id.fabPass)
        waitFor { (HomeSetup.serverUser(server, me, "dislikes") as Set<*>).contains(kiran) }
        assertEquals(listOf(dev), api().getDatingMatch(me, 12.97, 77.59).execute().body()!!.getPartnersData()
                .filter { it.isAd != "true" }.map { it.id })

        click(home, R.id.fabLove)                       // the sponsor card opens its page
        val ad = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, ad.action)
        assertTrue(ad.dataString!!.contains("sponsor.html?ad=1"))
        assertEquals(1, SettingsManager(home).swipeCount)
        click(home, R.id.fabPass)                       // the last card: the empty view, undo still offered
        val screen = HomeSetup.shown(home)!!.view!!
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.llEmpty).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.fabLove).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.llFabBack).visibility)

        // The alarm sends the device's location again.
        api().getUserlocation(me, 0.0, 0.0).execute()
        val alarms = shadowOf(home.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(60000L, alarm.intervalMs)
        alarms.fireAlarm(alarm)
        waitFor { HomeSetup.serverUser(server, me, "lat") == 12.97 }
    }

    /** A reused card shows its own entry; an ad card with no link does nothing; the alarm follows a later location. */
    @Test
    fun reusedCardAdWithoutLinkAndNewLocation() {
        val (home, names) = openDeck()
        val deck = deck(home)
        val cards = deck.adapter!!
        val reused = cards.getView(1, cards.getView(0, null, deck), deck)
        assertEquals(names[1], reused.findViewById<TextView>(R.id.tvName).text.toString())
        val ad = cards.getItem(names.indexOf("Coffee House")) as DatingMatchDetails
        ad.adUrl = ""
        shadowOf(home.application).checkActivities(true)
        cards.getView(names.indexOf("Coffee House"), null, deck).performClick()
        assertNull(shadowOf(home).nextStartedActivity)

        // The device has moved when the Match tab opens again.
        HomeSetup.deviceAt(13.05, 77.59)
        home.findViewById<TextView>(R.id.tvNearby).performClick()
        waitFor { HomeSetup.shown(home) !is Match }
        home.findViewById<TextView>(R.id.tvMatch).performClick()
        waitFor { HomeSetup.shown(home) is Match && HomeSetup.serverUser(server, me, "lat") == 13.05 }
        api().getUserlocation(me, 0.0, 0.0).execute()
        val alarms = shadowOf(home.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        waitFor { HomeSetup.serverUser(server, me, "lat") == 13.05 }
    }

    /** The 10th right swipe locks swiping behind a video; left swipes don't count; watching (or, premium, skipping) unlocks. */
    @Test
    fun swipeLimitAsksForVideo() {
        SettingsManager(HomeSetup.context).swipeCount = CommonUtilities.VIDEO_AD_SWIPE_LIMIT - 1
        val (home, _) = openDeck()
        val match = HomeSetup.shown(home) as Match
        click(home, R.id.fabPass)
        assertNull(match.watchAdDialog)
        click(home, R.id.fabLove)
        val dialog = match.watchAdDialog!!
        assertEquals("Swipe Limit Reached", shadowOf(dialog).title.toString())
        assertTrue(SettingsManager(home).isSwipeLocked)
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitFor { SettingsManager(home).swipeCount == 0 }
        assertTrue(!dialog.isShowing)

        // A premium user may skip the video instead. The lock is checked only when the liked card is not the
        // last one, so a further match keeps Dev from being the last card.
        premium()
        HomeSetup.user(server, "9800000025", "Mira", 13.01, 77.59)
        SettingsManager(home).swipeCount = CommonUtilities.VIDEO_AD_SWIPE_LIMIT - 1
        val (premiumHome, names) = openDeck()
        assertEquals(listOf("Dev", "Mira", "Coffee House"), names)
        waitFor { MyApplication.userProfile.isPremium }
        click(premiumHome, R.id.fabLove)
        val offer = (HomeSetup.shown(premiumHome) as Match).watchAdDialog!!
        assertEquals("Watch Video", shadowOf(offer).title.toString())
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { SettingsManager(home).swipeCount == 0 }
        assertTrue(!offer.isShowing)
    }

    /** Undo is premium only; a premium user with sponsor cards hidden undoes locally, then from the server. */
    @Test
    fun undoAndHiddenSponsors() {
        val (home, _) = openDeck()
        click(home, R.id.fabLove)
        click(home, R.id.fabBack)
        assertEquals(BuyPackageActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertEquals("Kiran", topName(home))

        premium()
        SettingsManager(HomeSetup.context).isHideSponsorAd = true
        val (premiumHome, names) = openDeck()
        assertEquals(listOf("Kiran", "Dev"), names)     // Ravi was liked; no sponsor card
        click(premiumHome, R.id.fabLove)
        waitFor { liked().containsKey(kiran) }
        click(premiumHome, R.id.fabBack)
        assertEquals("Kiran", topName(premiumHome))
        assertEquals(1, SettingsManager(premiumHome).swipeCount)

        // Nothing to undo on this screen yet: the server brings back the last profile swiped (Kiran).
        val (again, before) = openDeck()
        assertEquals(listOf("Dev"), before)
        click(again, R.id.fabBack)
        waitFor { !liked().containsKey(kiran) }
        waitFor { (deck(again).adapter?.count ?: 0) == 2 }
        assertEquals("Kiran", topName(again))
        assertEquals(View.VISIBLE, HomeSetup.shown(again)!!.view!!.findViewById<View>(R.id.fabLove).visibility)
    }
}
