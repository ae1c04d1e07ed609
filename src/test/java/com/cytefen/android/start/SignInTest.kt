/*
 * JUnit tests run by AppRunner, each against a StubServer started on a free port and stopped
 * afterwards, with AppStart pointed at that port and reset afterwards. A test drives the app
 * through AppStart (launch, signIn, openPasswordScreen, enterPassword, follow). It then reads the
 * activity it reached, polls with idleUntil until an asynchronous result shows, or takes the
 * intent a tap asked to start from Robolectric's shadow without running it. Effects on the server
 * are checked by reading the user's profile flags through AppStart.serverProfile before and after.
 * Failures are provoked by stopping the server part-way through, and dialogs are found in
 * ShadowDialog's list of shown dialogs by the activity that owns them.
 */
package com.cytefen.android.start

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cytefen.android.AppController
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.launcher.LauncherActivity
import com.cytefen.android.activity.launcher.LogoutActivity
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.webdoc.CustomWelcomeScreenActivity
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.auth.ui.AddAccountActivity
import com.cytefen.android.framework.model.ServerRegion
import com.cytefen.android.home.HomeActivity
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
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The launch path through the start (AppStart), against the stand-in server: a fresh install
 * opens on the sign-in screen, the seeded user signs in with email and password and lands
 * on home with the seeded recent items, a wrong password gets the server's refusal (shown in
 * the app's words) on the password screen, and the user signs out back to the sign-in screen.
 * Also: a signed-in user reopens the app straight on home, a link that cannot be resolved shows why, an encrypted link opens
 * its sheet, the chosen server region applies to the app, a new email signs up and
 * gets the confirmation screen, the sign-up message's link opens the privacy policy and the
 * confirmation screen's "Need help?" the sign-up help page, "forgot password" opens the server's reset page, and
 * a user who has not accepted the user agreement, or whose organization has a welcome screen,
 * accepts it on the way home.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class SignInTest {
    /**
     * Created again for each test on port 0; tests read the chosen port back with server.port() to
     * build links and check addresses.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
    }

    @After
    fun stop() {
        // Tests that already stopped the server part-way through still reach this second stop.
        server.stop()
        AppStart.reset()
    }

    @Test
    fun aFreshInstallOpensOnTheSignInScreen() {
        // launch returns the screens shown, in order; on a fresh install the last is
        // AddAccountActivity with its login button visible.
        val screen = AppStart.launch().last()
        assertTrue(screen is AddAccountActivity)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.login)!!.visibility)
    }

    @Test
    fun signingInWithEmailAndPasswordLandsOnHomeWithTheSeededItems() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        assertTrue(home is HomeActivity)
        // Recent items arrive after home opens, so the test polls until both seeded names are on
        // screen.
        assertTrue(AppStart.idleUntil { AppStart.screenTexts(home).containsAll(listOf("Project plan", "All tasks")) })
    }

    @Test
    fun reopeningTheAppWhenSignedInGoesStraightHome() {
        AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        // After a sign-in, a new launch shows exactly the launcher and then home, with no sign-in
        // screen between them.
        val shown = AppStart.launch()
        assertEquals(listOf(LauncherActivity::class.java, HomeActivity::class.java), shown.map { it.javaClass })
    }

    @Test
    fun anEncryptedLinkOpensItsSheetForASignedInUser() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        // The server resolves this lx value to sheet 1002, which is the sheet the expected locator
        // names.
        val link = Uri.parse("http://127.0.0.1:${server.port()}/b/home?lx=lx-7Hq2Lm9Xr4")
        // setClass aims the VIEW intent at LauncherActivity, and Robolectric builds that activity
        // directly instead of resolving the link.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_VIEW, link).setClass(home, LauncherActivity::class.java)).setup().get()
        var opened: Intent? = null
        // The launcher resolves the link asynchronously, so the test polls until it asks to start
        // an activity.
        assertTrue(AppStart.idleUntil { opened = shadowOf(launcher).nextStartedActivity; opened != null })
        assertEquals(GridActivity::class.java.name, opened!!.component!!.className)
        assertEquals("/content{}/sheet{1002}", opened!!.extras!!.get("locator").toString())
    }

    @Test
    fun aWorkspaceLinkThatCannotBeResolvedShowsTheErrorAndTheLauncherClosesOnOk() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        // The workspace id is "Mp" padded with leading zeros to 40 characters, that is 38 zeros
        // followed by Mp.
        val link = Uri.parse("http://127.0.0.1:${server.port()}/workspaces/${"Mp".padStart(40, '0')}")
        // The server can't be reached: reading the workspace fails with no error code of its own.
        server.stop()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_VIEW, link).setClass(home, LauncherActivity::class.java)).setup().get()
        var alert: AlertDialog? = null
        assertTrue(AppStart.idleUntil {
            // Picks the latest showing AlertDialog of this launcher, skipping progress dialogs and
            // dialogs left by other activities; a dialog's context is a wrapper, so the owner is
            // compared through its base context.
            alert = ShadowDialog.getShownDialogs().lastOrNull { it is AlertDialog && it !is ProgressDialog && it.isShowing && (it.context as ContextWrapper).baseContext == launcher } as AlertDialog?
            alert != null
        })
        alert!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Pressing OK on the error dialog finishes the launcher.
        assertTrue(AppStart.idleUntil { launcher.isFinishing })
    }

    @Test
    fun choosingTheEuropeanRegionAppliesItToTheApp() {
        val addAccount = AppStart.launch().last()
        addAccount.findViewById<View>(R.id.login)!!.performClick()
        assertTrue(AppStart.idleUntil { addAccount.findViewById<View>(R.id.switch_region_text) != null })
        addAccount.findViewById<View>(R.id.switch_region_text)!!.performClick()
        val regions = ShadowDialog.getLatestDialog() as AlertDialog
        // The clicked row is the region's index in ServerRegion.values(), so the dialog's list has
        // to follow the enum's order.
        regions.listView.performItemClick(null, ServerRegion.values().indexOf(ServerRegion.EUROPE), 0)
        assertTrue(AppStart.idleUntil {
            // The label must equal auth_region_label filled in with the Europe region's name.
            addAccount.findViewById<TextView>(R.id.switch_region_text)!!.text ==
                addAccount.getString(R.string.auth_region_label, addAccount.getString(R.string.auth_region_europe))
        })
        assertEquals(ServerRegion.EUROPE, AppController.getInstance().environmentSettingsProvider.getServerRegion())
        // Each later choice is the region that the app keeps, at once.
        for (region in listOf(ServerRegion.GOV_US, ServerRegion.COMMERCIAL_US)) {
            addAccount.findViewById<View>(R.id.switch_region_text)!!.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, ServerRegion.values().indexOf(region), 0)
            assertEquals(region, AppController.getInstance().environmentSettingsProvider.getServerRegion())
            // The preference holds the enum constant's name, for example GOV_US.
            assertEquals(region.name, AppController.getInstance().sharedPreferences.serverRegionName)
        }
    }

    @Test
    fun signingUpWithANewEmailShowsTheConfirmationScreen() {
        val addAccount = AppStart.launch().last()
        // This first sign_up tap switches the screen to sign-up mode; the second one, after the
        // email is filled in, submits it.
        addAccount.findViewById<View>(R.id.sign_up)!!.performClick()
        assertTrue(AppStart.idleUntil { addAccount.findViewById<View>(R.id.email) != null })
        addAccount.findViewById<EditText>(R.id.email)!!.setText("sam.new@example.test")
        addAccount.findViewById<View>(R.id.sign_up)!!.performClick()
        assertTrue(AppStart.idleUntil {
            // The confirmation screen is recognised by its email message naming the address that
            // was entered.
            addAccount.findViewById<TextView>(R.id.email_message)?.text?.contains("sam.new@example.test") == true
        })
    }

    /** Taps the link in the sign-in screen's bottom message once it shows one; answers the screen that it starts. */
    private fun tapTheBottomMessagesLink(addAccount: android.app.Activity): Intent {
        // Both lambdas look the view and its span up again on every poll, because the message
        // changes as the screen does.
        val message = { addAccount.findViewById<TextView>(R.id.bottom_message) }
        // singleOrNull treats a message with no clickable span, or with two, as not ready yet.
        val span = { (message()?.text as? Spanned)?.let { it.getSpans(0, it.length, ClickableSpan::class.java).singleOrNull() } }
        assertTrue("${message()?.text}", AppStart.idleUntil { message()?.isShown == true && span() != null })
        // Calling the span's onClick does what a tap on the linked words would do.
        span()!!.onClick(message()!!)
        return shadowOf(addAccount).nextStartedActivity
    }

    @Test
    fun theSignUpMessageOpensThePrivacyPolicyAndTheConfirmationScreensTheHelpPage() {
        val addAccount = AppStart.launch().last()
        addAccount.findViewById<View>(R.id.sign_up)!!.performClick()
        assertTrue(AppStart.idleUntil { addAccount.findViewById<View>(R.id.email) != null })
        val privacy = tapTheBottomMessagesLink(addAccount)
        assertEquals(WebDocActivity::class.java.name, privacy.component!!.className)
        assertEquals(addAccount.getString(R.string.privacy_policy_url), privacy.data.toString())
        addAccount.findViewById<EditText>(R.id.email)!!.setText("sam.new@example.test")
        addAccount.findViewById<View>(R.id.sign_up)!!.performClick()
        assertTrue(AppStart.idleUntil { addAccount.findViewById<View>(R.id.email_message) != null })
        // By now the bottom message is the confirmation screen's, so its link is the help page and
        // no longer the privacy policy.
        val help = tapTheBottomMessagesLink(addAccount)
        assertEquals(WebDocActivity::class.java.name, help.component!!.className)
        assertEquals(addAccount.getString(R.string.signup_help_url), help.data.toString())
    }

    @Test
    fun forgotPasswordOpensTheResetPageOfTheServer() {
        // Leaves the add-account screen at the password step for this email.
        val addAccount = AppStart.openPasswordScreen("casey.lane@example.test").last()
        addAccount.findViewById<View>(R.id.forgot_password)!!.performClick()
        val reset = shadowOf(addAccount).nextStartedActivity
        assertEquals(WebDocActivity::class.java.name, reset.component!!.className)
        // The reset page is built on the server the app points at, so its authority is the stub's
        // host and port.
        assertEquals("127.0.0.1:${server.port()}", reset.data!!.authority)
        assertEquals("/pwd", reset.data!!.path)
    }

    @Test
    fun aUserWhoHasNotAcceptedTheUserAgreementAcceptsItBeforeHome() {
        // This seeded user starts with licenseAccepted false; finding it true after sign-in shows
        // the app accepted the agreement on the server.
        assertFalse(AppStart.serverProfile(server, "riley.stone@example.test", "stub-New-2026")["userFlags"].asJsonObject["licenseAccepted"].asBoolean)
        val home = AppStart.signIn("riley.stone@example.test", "stub-New-2026")
        assertTrue(home is HomeActivity)
        assertTrue(AppStart.serverProfile(server, "riley.stone@example.test", "stub-New-2026")["userFlags"].asJsonObject["licenseAccepted"].asBoolean)
    }

    @Test
    fun aUserWhoseOrganizationHasAWelcomeScreenAcceptsItBeforeHome() {
        // Read afresh on each call, so the check after sign-in sees the server's new value.
        val flags = { AppStart.serverProfile(server, "avery.quinn@example.test", "stub-Org-2026")["userFlags"].asJsonObject }
        assertTrue(flags()["doesUserNeedToSeeWelcomeScreen"].asBoolean)
        assertTrue(AppStart.signIn("avery.quinn@example.test", "stub-Org-2026") is HomeActivity)
        assertFalse(flags()["doesUserNeedToSeeWelcomeScreen"].asBoolean)
    }

    @Test
    fun aWelcomeScreenWhoseAcceptFailsShowsTheErrorAndThenThePageAgain() {
        val home = AppStart.signIn("avery.quinn@example.test", "stub-Org-2026")
        // The welcome screen is opened directly on a fixed page, and the server is then stopped so
        // that pressing accept fails.
        val intent = CustomWelcomeScreenActivity.createStartIntent(home, Uri.parse("https://www.example.com/welcome"), true, false, null, null, true)
        val welcome = Robolectric.buildActivity(CustomWelcomeScreenActivity::class.java, intent).setup().get()
        server.stop()
        welcome.findViewById<View>(R.id.accept_button)!!.performClick()
        // Matches any showing dialog owned by the welcome screen.
        val alert = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && (it.context as ContextWrapper).baseContext == welcome } as AlertDialog? }
        assertTrue(AppStart.idleUntil { alert() != null })
        alert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After OK the page is shown again: the progress bar is gone and the web view is visible.
        assertTrue(AppStart.idleUntil { welcome.progressBar.visibility == View.GONE && welcome.webView.visibility == View.VISIBLE })
    }

    @Test
    fun aWrongPasswordShowsTheServersErrorOnThePasswordScreen() {
        // Of the screens enterPassword returns, the last is the password screen that receives the
        // refusal.
        val addAccount = AppStart.enterPassword("casey.lane@example.test", "not-the-password").last()
        // The server refuses with code 2000, which the app shows in its own words (a finished
        // test's background call may show a dialog of its own meanwhile: the list holds both).
        assertTrue(AppStart.idleUntil {
            ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text.toString() == addAccount.getString(R.string.error_2000) }
        })
        // The screen stays open and still holds its password field after the refusal.
        assertFalse(addAccount.isFinishing)
        assertNotNull(addAccount.findViewById<View>(R.id.password))
    }

    @Test
    fun signingOutEndsTheSessionAndReopensTheSignInScreen() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        // Logout is started directly with home and 1, and the intent it starts is followed through
        // the screens it leads to.
        AppController.getInstance().loginStateController.initiateLogout(home, 1)
        val shown = AppStart.follow(shadowOf(home).nextStartedActivity)
        assertTrue(shown.first() is LogoutActivity)
        // The session clears only after LogoutActivity shows, so the test polls until the model's
        // session is null.
        assertTrue(AppStart.idleUntil { AppController.getInstance().model.session == null })
        assertNull(AppController.getInstance().loginStateController.storedAccount)
        // A new launch after sign-out ends on the sign-in screen again.
        assertTrue(AppStart.launch().last() is AddAccountActivity)
    }
}
