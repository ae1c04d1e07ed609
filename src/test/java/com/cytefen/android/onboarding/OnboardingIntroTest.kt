/*
 * Runs the whole app under AppRunner against a StubServer, signing in a trial account with the
 * push intro left in place. The test walks from that intro to the onboarding intro, then to the
 * template gallery. setUp points AppStart at the server's port. tearDown resets AppStart before
 * stopping the server, so each test starts with fresh app state. Each wait goes through
 * AppStart.idleUntil and its result is asserted, so a screen that never shows fails with the
 * visible texts in the message.
 */
package com.cytefen.android.onboarding

import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An English trial account whose home is empty (the seed's taylor.brooks) sees the
 * onboarding intro on home after signing in, its titles and points say what it is, and its "Got it"
 * opens the new-item screen: home's template gallery.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class OnboardingIntroTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    @Test
    fun aTrialUserWithAnEmptyHomeSeesTheIntroAndGotItOpensTheNewItemScreen() {
        // pastPushIntro = false keeps the push intro, so the test has to dismiss it itself.
        val home = AppStart.signIn("taylor.brooks@example.test", "stub-Trial-2026", pastPushIntro = false)
        // A first sign-in opens home on the push notifications intro: "Not now".
        val notNow = { home.findViewById<View>(R.id.go_to_home) }
        assertTrue(AppStart.screenTexts(home).toString(), AppStart.idleUntil { notNow()?.isShown == true })
        notNow()!!.performClick()
        val gotIt = { home.findViewById<View>(R.id.gotItButton) }
        val shown = AppStart.idleUntil { gotIt()?.isShown == true }
        // The failure message adds the current nav destination and any started activity, so a
        // wrong path can be told apart from a slow one.
        assertTrue(
            "${AppStart.screenTexts(home)} at ${Navigation.findNavController(home, R.id.nav_host_fragment).currentDestination}, started ${shadowOf(home).peekNextStartedActivity()}",
            shown)

        // Each title and bullet must be shown with non-blank text. A failure is named by its
        // resource entry name.
        for (text in listOf(R.id.onboarding_trial_start_page_title0, R.id.onboarding_trial_start_page_title1, R.id.onboarding_trial_start_page_title2,
                R.id.onboarding_trial_start_page_bullet_point1, R.id.onboarding_trial_start_page_bullet_point2, R.id.onboarding_trial_start_page_bullet_point3)) {
            val shownText = home.findViewById<TextView>(text)!!
            assertTrue(home.resources.getResourceEntryName(text), shownText.isShown && shownText.text.isNotBlank())
        }

        gotIt()!!.performClick()
        // "Got it" starts a new HomeActivity with NEW_ITEM as its destination extra instead of
        // navigating in place. follow() launches it, and last() is the activity it ends on.
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, opened.component!!.className)
        assertEquals(CytefenItemId.NEW_ITEM, opened.getParcelableExtra<CytefenItemId>("extra_destination"))
        val newItem = AppStart.follow(opened).last()
        assertTrue(AppStart.idleUntil { Navigation.findNavController(newItem, R.id.nav_host_fragment).currentDestination?.id == R.id.template_gallery_dest })
    }
}
