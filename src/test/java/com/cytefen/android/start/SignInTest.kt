package com.cytefen.android.start

import android.view.View
import android.widget.TextView
import com.cytefen.android.AppController
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.launcher.LogoutActivity
import com.cytefen.android.auth.ui.AddAccountActivity
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The launch path through the start (AppStart), against the stand-in server: a fresh install
 * opens on the sign-in screen (AUTH-1), the seeded user signs in with email and password and lands
 * on home with the seeded recent items (AUTH-6), a wrong password gets the server's refusal (shown in
 * the app's words) on the password screen, and the user signs out back to the sign-in screen (AUTH-19).
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class SignInTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
    }

    @After
    fun stop() {
        server.stop()
        AppStart.reset()
    }

    @Test
    fun aFreshInstallOpensOnTheSignInScreen() {
        val screen = AppStart.launch().last()
        assertTrue(screen is AddAccountActivity)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.login)!!.visibility)
    }

    @Test
    fun signingInWithEmailAndPasswordLandsOnHomeWithTheSeededItems() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        assertEquals("com.cytefen.android.home.HomeActivity", home.javaClass.name)
        assertTrue(AppStart.idleUntil { AppStart.screenTexts(home).containsAll(listOf("Project plan", "All tasks")) })
    }

    @Test
    fun aWrongPasswordShowsTheServersErrorOnThePasswordScreen() {
        val addAccount = AppStart.enterPassword("casey.lane@example.test", "not-the-password").last()
        assertTrue(AppStart.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        // The server refuses with code 2000, which the app shows in its own words.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals(addAccount.getString(R.string.error_2000), message)
        assertFalse(addAccount.isFinishing)
        assertNotNull(addAccount.findViewById<View>(R.id.password))
    }

    @Test
    fun signingOutEndsTheSessionAndReopensTheSignInScreen() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        AppController.getInstance().loginStateController.initiateLogout(home, 1)
        val shown = AppStart.follow(shadowOf(home).nextStartedActivity)
        assertTrue(shown.first() is LogoutActivity)
        assertTrue(AppStart.idleUntil { AppController.getInstance().model.session == null })
        assertNull(AppController.getInstance().loginStateController.storedAccount)
        assertTrue(AppStart.launch().last() is AddAccountActivity)
    }
}
