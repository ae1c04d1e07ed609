/*
 * Exercises the settings hub through the whole app, started by AppRunner and signed in through its
 * screens against a StubServer. Each test starts its own server and points the app at its port,
 * and the After step stops it and resets AppStart so the next test starts clean. Actions are
 * performed by clicking views, and every asynchronous outcome is awaited with AppStart.idleUntil
 * wrapped in assertTrue, so a wait that never succeeds fails the test. Results are checked either
 * in the UI, in intents the activity started, or in the profile read back from the server with
 * serverProfile.
 */
package com.cytefen.android.home.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.TextView
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.cytefen.android.AppController
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.launcher.LoginActivity
import com.cytefen.android.activity.settings.HelpActivity
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.webview.view.WebFormView
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import com.google.gson.JsonObject
import com.mikepenz.aboutlibraries.ui.LibsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The account jobs of the settings hub, through the started, signed-in app against the
 * stand-in server: editing the profile's name, choosing push notifications and
 * cancelling a free account reach the server; help opens the help articles; signing
 * out with "remember me" keeps the account to pick on the next start; feedback opens
 * the web form with the user's details; about shows the version, opens the user agreement
 * and the privacy policy and lists the acknowledgements; contact us and a business account's
 * cancel-account page open their web addresses.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class AccountSettingsTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start(0)
        // The port is read back from the server, so the app talks to whichever port start(0) ended
        // up on.
        AppStart.pointAt(server.port())
    }

    @After
    fun stop() {
        server.stop()
        // reset clears what AppStart set up, so a later test does not inherit this test's
        // signed-in app.
        AppStart.reset()
    }

    /** Signs in and taps home's gear; returns home, showing the settings hub. */
    private fun openSettings(email: String, password: String): Activity {
        // signIn returns the home activity; the settings button may appear only after home loads,
        // hence the wait before clicking it.
        val home = AppStart.signIn(email, password)
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.settings_button) != null })
        home.findViewById<View>(R.id.settings_button)!!.performClick()
        // The cancel_account view serves as the sign that the hub is showing.
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.cancel_account) != null })
        return home
    }

    /**
     * Clicks [button] and fails the test unless a view with id [shown] appears while the looper
     * runs.
     */
    private fun clickAndWait(home: Activity, button: Int, shown: Int) {
        home.findViewById<View>(button)!!.performClick()
        assertTrue(AppStart.idleUntil { home.findViewById<View>(shown) != null })
    }

    /**
     * Reads the profile as the server now holds it, signing in with these credentials; the tests
     * use it to see what a save really sent.
     */
    private fun serverProfile(email: String, password: String) = AppStart.serverProfile(server, email, password)

    @Test
    fun editingTheProfileNameSavesItOnTheServer() {
        val home = openSettings("casey.lane@example.test", "stub-Pass-2026")
        // The email on the hub confirms the right account is signed in before anything is edited.
        assertTrue(AppStart.screenTexts(home).contains("casey.lane@example.test"))
        clickAndWait(home, R.id.profile_text_container, R.id.first_name_edit)
        assertEquals("Casey", home.findViewById<EditText>(R.id.first_name_edit)!!.text.toString())
        home.findViewById<EditText>(R.id.first_name_edit)!!.setText("Cass")
        home.findViewById<View>(R.id.save_button)!!.performClick()
        // Saved: back on the hub, and the server has the new name.
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.first_name_edit) == null })
        assertEquals("Cass", serverProfile("casey.lane@example.test", "stub-Pass-2026")["firstName"].asString)
    }

    @Test
    fun turningOffPushNotificationsSavesTheChoiceOnTheServerAndInTheApp() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        // Offline, the hub reads nothing back from the server (a late read would undo the saved choice).
        val connectivity = shadowOf(home.getSystemService(ConnectivityManager::class.java))
        // The current network is kept here so it can be restored just for the save below.
        val network = home.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network, the hub's server reads cannot run while it opens.
        connectivity.setActiveNetworkInfo(null)
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.settings_button) != null })
        clickAndWait(home, R.id.settings_button, R.id.cancel_account)
        clickAndWait(home, R.id.push_notifications, R.id.shares_switch)
        val switches = listOf(R.id.shares_switch, R.id.conversations_switch).map { home.findViewById<CompoundButton>(it)!! }
        // Both switches start on, so turning them off is a change the save must send.
        assertTrue(switches.all { it.isChecked })
        switches.forEach { it.isChecked = false }
        // The connection is back for the save alone.
        connectivity.setActiveNetworkInfo(network)
        home.findViewById<View>(R.id.save_button)!!.performClick()
        // The network is taken away again before the looper runs, so reads after the save cannot
        // bring back the old values.
        connectivity.setActiveNetworkInfo(null)
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.shares_switch) == null })
        val configs = serverProfile("casey.lane@example.test", "stub-Pass-2026")["userConfigs"].asJsonObject
        assertFalse(configs["sharingPushNotificationEnabled"].asBoolean)
        assertFalse(configs["conversationsSubscriptionPushNotificationEnabled"].asBoolean)
        // The sheet setting was never touched, so the save left it true; only the two switched
        // settings changed.
        assertTrue(configs["sheetPushNotificationEnabled"].asBoolean)
        // Reopened, the switches show the saved choice.
        clickAndWait(home, R.id.push_notifications, R.id.shares_switch)
        assertEquals(listOf(false, false), listOf(R.id.shares_switch, R.id.conversations_switch).map { home.findViewById<CompoundButton>(it)!!.isChecked })
    }

    @Test
    fun helpOpensTheHelpArticlesInTheBrowser() {
        val home = openSettings("casey.lane@example.test", "stub-Pass-2026")
        home.findViewById<View>(R.id.help)!!.performClick()
        // Robolectric only records the started intent, so the help activity is built from that
        // intent and brought up with setup.
        val help = Robolectric.buildActivity(HelpActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // English: the videos and the community are offered too.
        assertEquals(View.VISIBLE, help.findViewById<View>(R.id.community)!!.visibility)
        help.findViewById<View>(R.id.help_articles)!!.performClick()
        val browser = shadowOf(help).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The help articles open as a plain VIEW intent whose data is the app's help_url string.
        assertEquals(help.getString(R.string.help_url), browser.dataString)
    }

    @Test
    fun signingOutWithRememberMeKeepsTheAccountToPickOnTheNextStart() {
        val home = openSettings("casey.lane@example.test", "stub-Pass-2026")
        home.findViewById<View>(R.id.sign_out)!!.performClick()
        // The sign-out confirmation is the most recent dialog; the cast gives access to its
        // positive button.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<CompoundButton>(R.id.remember_me)!!.isChecked = true
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var logout: Intent? = null
        // The logout intent is started after asynchronous work, so it is polled inside the wait;
        // the assignment keeps it for the lines below.
        assertTrue(AppStart.idleUntil { logout = shadowOf(home).nextStartedActivity; logout != null })
        AppStart.follow(logout!!)
        // A null session in the app's model shows the sign-out has completed.
        assertTrue(AppStart.idleUntil { AppController.getInstance().model.session == null })
        // The next start offers the kept account to pick.
        val picker = AppStart.launch().last()
        assertTrue(picker is LoginActivity)
        assertTrue(AppStart.screenTexts(picker).contains("casey.lane@example.test"))
        // Its heading says what the list is.
        assertTrue(AppStart.screenTexts(picker).contains(picker.getString(R.string.account_label)))
    }

    @Test
    fun cancellingAFreeAccountClosesItOnTheServer() {
        // This second account is a free account, unlike casey's, so the hub shows the in-app
        // cancel page instead of the web page.
        val home = openSettings("jordan.reyes@example.test", "stub-Free-2026")
        clickAndWait(home, R.id.cancel_account, R.id.cancel_account_button)
        home.findViewById<View>(R.id.cancel_account_button)!!.performClick()
        // The confirmation dialog appears asynchronously, so its showing state is awaited before
        // the positive button is clicked.
        assertTrue(AppStart.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.success_state)?.visibility == View.VISIBLE })
        // The account is gone: its password no longer signs in.
        assertEquals(JsonObject(), serverProfile("jordan.reyes@example.test", "stub-Free-2026"))
    }

    @Test
    fun feedbackOpensTheWebFormWithTheUsersDetails() {
        val home = openSettings("casey.lane@example.test", "stub-Pass-2026")
        clickAndWait(home, R.id.feedback, R.id.web_form_view)
        // m_webView is the WebView inside the form view; its shadow records the URL it last
        // loaded.
        val web = home.findViewById<WebFormView>(R.id.web_form_view)!!.m_webView
        var form: Uri? = null
        // The form URL loads after the view appears, so it is polled and parsed into a Uri once
        // set.
        assertTrue(AppStart.idleUntil { form = shadowOf(web).lastLoadedUrl?.let(Uri::parse); form != null })
        assertEquals("casey.lane@example.test", form!!.getQueryParameter("Work Email"))
        assertEquals("Casey", form!!.getQueryParameter("First Name"))
        // The form's query carries the email, first name and Origin value of the signed-in user.
        assertEquals("com-us", form!!.getQueryParameter("Origin"))
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheUserAgreement() {
        val home = openSettings("casey.lane@example.test", "stub-Pass-2026")
        clickAndWait(home, R.id.about, R.id.user_agreement)
        // matches needs the whole text to fit, so a version such as 12.3.0 passes while 12.3 or
        // 12.3.0-beta fails.
        assertTrue(home.findViewById<TextView>(R.id.version_content)!!.text.matches(Regex("\\d+\\.\\d+\\.\\d+")))
        home.findViewById<View>(R.id.user_agreement)!!.performClick()
        val agreement = shadowOf(home).nextStartedActivity
        assertEquals(WebDocActivity::class.java.name, agreement.component!!.className)
        assertAddress(agreement)
        home.findViewById<View>(R.id.privacy_policy)!!.performClick()
        assertAddress(shadowOf(home).nextStartedActivity)
    }

    /** [opened] shows a web address. */
    private fun assertAddress(opened: Intent) =
        assertTrue(opened.dataString, opened.data!!.scheme == "https" && !opened.data!!.host.isNullOrEmpty())

    @Test
    fun contactUsAndTheCancelAccountPageOpenTheirAddresses() {
        // A business account is cancelled on the web page.
        val home = openSettings("casey.lane@example.test", "stub-Pass-2026")
        home.findViewById<View>(R.id.contact_us)!!.performClick()
        val contact = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, contact.action)
        assertAddress(contact)
        // Unlike the free account above, this account's cancel entry opens WebDocActivity on a web
        // address.
        home.findViewById<View>(R.id.cancel_account)!!.performClick()
        val cancel = shadowOf(home).nextStartedActivity
        assertEquals(WebDocActivity::class.java.name, cancel.component!!.className)
        assertAddress(cancel)
    }

    @Test
    fun aboutsAcknowledgementsListTheBundledLibraries() {
        val home = openSettings("casey.lane@example.test", "stub-Pass-2026")
        clickAndWait(home, R.id.about, R.id.acknowledgements)
        home.findViewById<View>(R.id.acknowledgements)!!.performClick()
        // visible() attaches the window after setup, so the library list gets laid out and its
        // texts can be read.
        val libraries = Robolectric.buildActivity(LibsActivity::class.java, shadowOf(home).nextStartedActivity).setup().visible().get()
        // The first of the pom's libraries by name.
        assertTrue(AppStart.idleUntil { "aboutlibraries" in AppStart.screenTexts(libraries) })
        // The screen texts are passed as the failure message so a missing heading shows what was
        // on screen.
        assertTrue(AppStart.screenTexts(libraries).toString(), "This app uses the following open source libraries." in AppStart.screenTexts(libraries))
    }
}
