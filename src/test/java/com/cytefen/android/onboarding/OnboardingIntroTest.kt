package com.cytefen.android.onboarding

import android.view.View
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
 * TMPL-2: an English trial account whose home is empty (the seed's taylor.brooks) sees the
 * onboarding intro on home after signing in, and its "Got it" opens the new-item screen.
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
        val home = AppStart.signIn("taylor.brooks@example.test", "stub-Trial-2026", pastPushIntro = false)
        // A first sign-in opens home on the push notifications intro: "Not now".
        val notNow = { home.findViewById<View>(R.id.go_to_home) }
        assertTrue(AppStart.screenTexts(home).toString(), AppStart.idleUntil { notNow()?.isShown == true })
        notNow()!!.performClick()
        val gotIt = { home.findViewById<View>(R.id.gotItButton) }
        val shown = AppStart.idleUntil { gotIt()?.isShown == true }
        assertTrue(
            "${AppStart.screenTexts(home)} at ${androidx.navigation.Navigation.findNavController(home, R.id.nav_host_fragment).currentDestination}, started ${shadowOf(home).peekNextStartedActivity()}",
            shown)

        gotIt()!!.performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, opened.component!!.className)
        assertEquals(CytefenItemId.NEW_ITEM, opened.getParcelableExtra<CytefenItemId>("extra_destination"))
    }
}
