/*
 * Checks the first sign-in path through the full app: with pastPushIntro false, sign-in lands on
 * the push intro, whose Turn on button requests POST_NOTIFICATIONS. Robolectric only records that
 * request, so the test grants the permission and delivers the result to the activity itself. Home
 * must then become the nav controller's current destination.
 */
package com.cytefen.android.home.pushintro

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.home.tapText
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Through the started app: a first sign-in shows the push intro, whose "turn on" asks for
 * the notification permission; once granted, home opens.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class PushIntroFragmentTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // setUp does not sign in, because the test needs a sign-in that has not yet passed the
        // push intro.
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    @Test
    fun turningOnAsksForTheNotificationPermissionThenOpensHome() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026", pastPushIntro = false)
        // The go_to_settings view being shown marks that the intro screen is up.
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.go_to_settings)?.isShown == true })
        assertTrue(AppStart.screenTexts(home).containsAll(listOf("Turn on notifications", "Not now", "Turn on")))
        assertTrue(tapText({ home.window.decorView }, "Turn on"))

        // Robolectric records the last permission request instead of showing a system prompt.
        val asked = shadowOf(home).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions)
        // Grants first, then calls onRequestPermissionsResult with the recorded request code, so
        // the activity sees a granted result as it would after a real prompt.
        shadowOf(home.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val navController = ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // The current destination becoming home_dest shows that the granted result moved
        // navigation on.
        assertTrue(AppStart.idleUntil { navController.currentDestination?.id == R.id.home_dest })
    }
}
