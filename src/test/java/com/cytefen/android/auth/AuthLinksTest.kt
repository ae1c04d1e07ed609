/*
 * Each test starts a StubServer on a free port, points the app at it with AppStart.pointAt, and
 * drives the app's activities through AppStart helpers. Those helpers return the activities they
 * showed, in order, and wait until a given condition holds. Links are obtained the way a user
 * would get them. signUpMailLink asks the server for a sign-up mail and reads the recorded link.
 * browse follows one redirect from a server page to the app's return link. open then hands that
 * link to LauncherActivity. Teardown closes the screens, then stops the server, and resets
 * AppStart last.
 */
package com.cytefen.android.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.cytefen.android.AppController
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.form.FormActivity
import com.cytefen.android.activity.launcher.LauncherActivity
import com.cytefen.android.activity.launcher.LoginActivity
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.dto.AuthParam
import com.cytefen.android.apiclientprovider.dto.AuthParams
import com.cytefen.android.auth.ui.AddAccountActivity
import com.cytefen.android.auth.ui.ValidateAccountActivity
import com.cytefen.android.auth.ui2.OnboardingExploreDialog
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Signing in other than by password, through the started app against the stand-in server: from
 * an emailed sign-in link, through the company sign-in page or a one-time sign-in link
 * opened in the browser, and by validating the stored account when the app is opened
 * again after its process ended. Also the landing page's feature carousels and video,
 * and the system's removal of the app's account.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class AuthLinksTest {
    private lateinit var server: StubServer
    /**
     * The property reads from ApplicationProvider on each use, which gives the Cytefen application
     * named in Config.
     */
    private val app: Cytefen get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() {
        server = StubServer().start(0)
        // The port is known only after start(0) has picked it, so pointing the app must come after
        // the server starts.
        AppStart.pointAt(server.port())
    }

    @After
    fun stop() {
        // Screens are closed while the server still answers, and only then is the server stopped.
        AppStart.closeScreens()
        server.stop()
        AppStart.reset()
    }

    /** [link] opened from another app: the system hands it to the launcher. */
    private fun open(link: String) = AppStart.follow(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, LauncherActivity::class.java))

    /** The sign-in link of the mail that the server sends when [email] asks for an account. */
    private fun signUpMailLink(email: String): String {
        val signUp = URL("${server.baseUrl()}/internal/signup").openConnection() as HttpURLConnection
        signUp.requestMethod = "POST"
        signUp.doOutput = true
        signUp.setRequestProperty("Content-Type", "application/json")
        signUp.outputStream.use { it.write("""{"emailAddress":"$email"}""".toByteArray()) }
        // check throws on any status other than 200, which fails the test before the record is
        // searched.
        check(signUp.responseCode == 200)
        // The link is not in the response. It is taken from what the server recorded under
        // signupConfirmation, using the last entry for this address, so earlier sign-ups of the
        // same email do not interfere.
        return AppStart.recorded(server, "signupConfirmation").last { it["emailAddress"].asString == email }["loginLink"].asString
    }

    /** Where the browser, sent to [page], is sent on (the app's return link). */
    private fun browse(page: Uri): String {
        val connection = URL(page.toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header, which holds the app's return link,
        // can be read instead of being fetched.
        connection.instanceFollowRedirects = false
        // Integer division by 100 accepts any 3xx status, and the failure message names both the
        // status code and the page.
        check(connection.responseCode / 100 == 3) { "${connection.responseCode} from $page" }
        return connection.getHeaderField("Location")
    }

    /** The dialog that shows [text], once it shows (a finished test's background call may show one of its own meanwhile). */
    private fun shownDialog(text: String): AlertDialog? {
        var shown: AlertDialog? = null
        AppStart.idleUntil {
            // Only a showing dialog whose message matches exactly is accepted, so an unrelated
            // dialog from a background call is skipped. lastOrNull prefers the newest match.
            shown = ShadowDialog.getShownDialogs().lastOrNull {
                it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text.toString() == text
            } as AlertDialog?
            shown != null
        }
        // The result stays null if idleUntil returns without a match, and callers assert on that.
        return shown
    }

    @Test
    fun theSignInLinkOfAnEmailSignsTheUserIn() {
        // The link opens the launcher, which goes on through LoginActivity to AddAccountActivity.
        // finishSignIn then carries those screens on to home.
        val shown = open(signUpMailLink("casey.lane@example.test"))
        assertEquals(listOf(LauncherActivity::class.java, LoginActivity::class.java, AddAccountActivity::class.java), shown.map { it.javaClass })
        assertTrue(AppStart.finishSignIn(shown) is HomeActivity)
        // The stored account name is the email the link was sent to.
        assertEquals("casey.lane@example.test", AppController.getInstance().loginStateController.storedAccount)
    }

    @Test
    fun aSignInLinkThatWasUsedAlreadyIsRefused() {
        val link = signUpMailLink("casey.lane@example.test")
        // The link's wx parameter is passed as the ticket. Authenticating with it through the API
        // first means the app's later use of the same link is refused.
        val used = runBlocking {
            server.apiClient().authApiService.authenticate(Locale.US.toString(), AuthParams().apply {
                put(AuthParam.TICKET, Uri.parse(link).getQueryParameter("wx")!!)
            })
        }
        assertTrue(used.isSuccessful)
        val addAccount = open(link).last() as AddAccountActivity
        // The refusal shows the error_1004 message, and the screen stays open with its login view
        // visible.
        assertNotNull(shownDialog(addAccount.getString(R.string.error_1004)))
        assertFalse(addAccount.isFinishing)
        assertEquals(View.VISIBLE, addAccount.findViewById<View>(R.id.login)!!.visibility)
    }

    @Test
    fun theCompanySignInPageReturnsToTheAppSignedIn() {
        val addAccount = AppStart.openPasswordScreen("quinn.park@example.test").last()
        addAccount.findViewById<View>(R.id.sign_up_saml)!!.performClick()
        // The click starts a browser intent rather than a screen of the app, and
        // nextStartedActivity reads that intent without running it.
        val browser = shadowOf(addAccount).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("/sso/saml", browser.data!!.path)
        assertEquals("1", browser.data!!.getQueryParameter("cwslevel"))
        // browse follows the page to its return link, open hands that link to the launcher, and
        // finishSignIn completes the sign-in.
        assertTrue(AppStart.finishSignIn(open(browse(browser.data!!))) is HomeActivity)
        assertEquals("quinn.park@example.test", AppController.getInstance().loginStateController.storedAccount)
    }

    @Test
    fun aCompanySignInLinkWithFormDataOpensTheFormFilledIn() {
        // The company sign-in page's return to the app, carrying the form the user was sent to and its data.
        val back = Uri.parse(browse(Uri.parse("http://127.0.0.1:${server.port()}/sso/saml?user=quinn.park%40example.test"))).buildUpon()
            .appendQueryParameter("dl", "http://127.0.0.1:${server.port()}/b/form/f0rm1nspect10n")
            .appendQueryParameter("form_data", "Task=Pump%20check")
            .build()
        // finishSignIn returns the last screen, which here is the form named by dl rather than
        // home.
        val form = AppStart.finishSignIn(open(back.toString()))
        assertTrue(form is FormActivity)
        // The value sent in form_data appears among the form's texts once the form has loaded.
        assertTrue(AppStart.idleUntil { "Pump check" in AppStart.screenTexts(form) })
    }

    @Test
    fun aCompanySignInKeepsAPlusInTheAddressAsTheAccountName() {
        // The sign-up call registers this address with the server; the link it returns is not
        // used.
        signUpMailLink("casey+work@example.test")
        // The plus is sent as %2B because a bare plus in a query string is read as a space.
        val back = browse(Uri.parse("http://127.0.0.1:${server.port()}/sso/saml?user=casey%2Bwork%40example.test"))
        val addAccount = open(back).last()
        assertTrue(AppStart.idleUntil { addAccount.isFinishing })
        // The account name in the screen's result intent keeps the plus.
        assertEquals("casey+work@example.test", shadowOf(addAccount).resultIntent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME))
    }

    @Test
    fun aOneTimeSignInLinkIsRequestedAndReturnsToTheAppSignedIn() {
        val addAccount = AppStart.openPasswordScreen("quinn.park@example.test").last()
        addAccount.findViewById<View>(R.id.sign_up_totp)!!.performClick()
        var browser: Intent? = null
        // The browser intent is started only after a background step, so the lambda keeps reading
        // nextStartedActivity until one appears.
        assertTrue(AppStart.idleUntil { browser = shadowOf(addAccount).nextStartedActivity; browser != null })
        assertEquals("/sso/totp", browser!!.data!!.path)
        val back = browse(browser!!.data!!)
        // The return link uses the app's own scheme, and open passes it to the launcher in the
        // same way as a web link.
        assertTrue(back.startsWith("cytefen://totp?"))
        assertTrue(AppStart.finishSignIn(open(back)) is HomeActivity)
    }

    /**
     * Signs [email] in; the app's process ends before home shows (the account stays stored).
     * Returns the account's access token.
     */
    private fun signInThenEndTheProcess(email: String, password: String): String {
        // This waits only until the last screen is finishing, so home is never reached.
        val shown = AppStart.enterPassword(email, password)
        assertTrue(AppStart.idleUntil { shown.last().isFinishing })
        // Handing the finishing screen's result back to LoginActivity, as the system would, is
        // what sets up the session that the next step waits for.
        AppStart.returnResult(shown.first { it is LoginActivity }, shown.last())
        assertTrue(AppStart.idleUntil { AppController.getInstance().model.session != null })
        // The token is read before restartProcess, so the caller can use it against the server
        // afterwards.
        val token = AppController.getInstance().loginStateController.accountInfoRepository.getAccessToken()!!
        AppStart.restartProcess()
        return token
    }

    @Test
    fun reopeningTheAppAfterItsProcessEndedValidatesTheStoredAccount() {
        signInThenEndTheProcess("casey.lane@example.test", "stub-Pass-2026")
        val shown = AppStart.launch()
        // With an account stored, the launcher leads to ValidateAccountActivity instead of
        // AddAccountActivity.
        assertEquals(listOf(LauncherActivity::class.java, LoginActivity::class.java, ValidateAccountActivity::class.java), shown.map { it.javaClass })
        val home = AppStart.finishSignIn(shown)
        assertTrue(home is HomeActivity)
        // Home lists the user's items, from the stand-in server.
        assertTrue(AppStart.idleUntil { "Project plan" in AppStart.screenTexts(home) })
    }

    @Test
    fun reopeningTheAppAfterTheServerEndedTheSessionAsksToSignInAgain() {
        val token = signInThenEndTheProcess("casey.lane@example.test", "stub-Pass-2026")
        // The server ends the session (its refresh token goes with it), as when it is revoked elsewhere.
        (URL("${server.baseUrl()}/internal/auth").openConnection() as HttpURLConnection).run {
            // The DELETE with the saved token ends the session on the server, while the app still
            // holds the account.
            requestMethod = "DELETE"
            setRequestProperty("Authorization", "Bearer $token")
            assertEquals(200, responseCode)
        }
        val shown = AppStart.launch()
        val validate = shown.last() as ValidateAccountActivity
        // Validation fails and shows the error_token_invalid message.
        val alert = shownDialog(validate.getString(R.string.error_token_invalid))
        assertNotNull(alert)
        // Confirming the alert finishes the screen, and its result is then returned to
        // LoginActivity by hand.
        alert!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppStart.idleUntil { validate.isFinishing })
        val login = shown.first { it is LoginActivity }
        AppStart.returnResult(login, validate)
        // The account is gone: the account list offers only to add one, which opens the sign-in screen.
        val accounts = login.findViewById<ListView>(R.id.account_list)!!
        // A single row in the account list means no stored account remains, only the entry for
        // adding one.
        assertTrue(AppStart.idleUntil { accounts.visibility == View.VISIBLE && accounts.adapter?.count == 1 })
        // performItemClick runs the list's item click listener for position 0 even though no view
        // is passed.
        accounts.performItemClick(null, 0, 0)
        var next: Intent? = null
        assertTrue(AppStart.idleUntil { next = shadowOf(login).nextStartedActivity; next != null })
        assertEquals(AddAccountActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun removingTheAccountInTheSystemSettingsRevokesItsToken() {
        AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val token = AppController.getInstance().loginStateController.accountInfoRepository.getAccessToken()
        // me returns the status of an authenticated server call made with the token captured
        // above, so it can be polled repeatedly.
        val me = { (URL("${server.baseUrl()}/internal/me").openConnection() as HttpURLConnection).run {
            setRequestProperty("Authorization", "Bearer $token")
            responseCode
        } }
        assertEquals(200, me())
        // The system asks the app's authenticator before it removes the app's account.
        val authenticator = Robolectric.setupService(AuthenticatorService::class.java).m_authenticator
        // Robolectric.setupService creates the service, and m_authenticator is the authenticator
        // it holds. The answer allows the removal, and the poll below waits for the server to
        // start refusing the token with 401.
        val removal = authenticator.getAccountRemovalAllowed(null, Account("casey.lane@example.test", "cytefen.com"))
        assertTrue(removal.getBoolean(AccountManager.KEY_BOOLEAN_RESULT))
        assertTrue(AppStart.idleUntil { me() == 401 })
    }

    @Test
    fun theLandingPageShowsFeatureCarouselsAndTheIntroVideo() {
        val addAccount = AppStart.launch().last() as AddAccountActivity
        // Each info block maps to the string array whose entries are the pages of its carousel.
        val blocks = mapOf(
            R.id.info_block_1 to R.array.onboarding_manage_projects_strings,
            R.id.info_block_2 to R.array.onboarding_track_requests_strings,
            R.id.info_block_3 to R.array.onboarding_capture_information_strings,
            R.id.info_block_4 to R.array.onboarding_visualize_data_strings,
        )
        for ((block, strings) in blocks) {
            addAccount.findViewById<View>(block)!!.performClick()
            // The result of this wait is not asserted; if the dialog never appears, the cast on
            // the next line fails instead.
            AppStart.idleUntil { addAccount.supportFragmentManager.findFragmentByTag("info")?.view != null }
            val carousel = addAccount.supportFragmentManager.findFragmentByTag("info") as OnboardingExploreDialog
            val pager = carousel.requireView().findViewById<ViewPager>(R.id.onboarding_explore_pager)
            val pages = addAccount.resources.getStringArray(strings)
            assertEquals(pages.size, pager.adapter!!.count)
            // The test jumps to the last page. ViewPager keeps only some pages as children, so the
            // check searches every child for the last string.
            pager.currentItem = pages.size - 1
            assertTrue(AppStart.idleUntil {
                (0 until pager.childCount).any { pager.getChildAt(it).findViewById<TextView>(R.id.body_text).text == pages.last() }
            })
            // The fourth carousel stays open because its sign-up button is used after the loop.
            if (block != R.id.info_block_4) {
                carousel.requireView().findViewById<View>(R.id.close_button)!!.performClick()
                assertTrue(AppStart.idleUntil { addAccount.supportFragmentManager.findFragmentByTag("info") == null })
            }
        }
        // The last carousel's "sign up" leads to the sign-up screen.
        (addAccount.supportFragmentManager.findFragmentByTag("info") as OnboardingExploreDialog)
            .requireView().findViewById<View>(R.id.sign_up)!!.performClick()
        // The email field shows that the sign-up screen has replaced the landing page inside the
        // same activity.
        assertTrue(AppStart.idleUntil { addAccount.findViewById<View>(R.id.email) != null })

        // Back returns to the landing page, whose watch_video button then starts WebDocActivity
        // with onboarding_video_url.
        addAccount.onBackPressed()
        assertTrue(AppStart.idleUntil { addAccount.findViewById<View>(R.id.watch_video) != null })
        addAccount.findViewById<View>(R.id.watch_video)!!.performClick()
        val video = shadowOf(addAccount).nextStartedActivity
        assertEquals(WebDocActivity::class.java.name, video.component!!.className)
        assertEquals(Uri.parse(addAccount.getString(R.string.onboarding_video_url)), video.data)
    }

    /** A carousel shown when the screen turns still leads to the sign-up screen from its "sign up". */
    @Test
    fun aCarouselBroughtBackAfterTheScreenTurnsStillLeadsToSignUp() {
        val first = AppStart.launch().last() as AddAccountActivity
        // A controller built by Robolectric from the first screen's intent gives a copy of the
        // screen that can be recreated, as a screen turn would.
        val screen = Robolectric.buildActivity(AddAccountActivity::class.java, first.intent).setup().visible()
        screen.get().findViewById<View>(R.id.info_block_2)!!.performClick()
        assertTrue(AppStart.idleUntil { screen.get().supportFragmentManager.findFragmentByTag("info")?.view != null })
        // recreate destroys and rebuilds the activity. The dialog tagged info must come back on
        // the new instance, and its sign-up button must still act on that new instance.
        screen.recreate()
        val turned = screen.get()
        assertTrue(AppStart.idleUntil { turned.supportFragmentManager.findFragmentByTag("info")?.view != null })
        turned.supportFragmentManager.findFragmentByTag("info")!!.requireView().findViewById<View>(R.id.sign_up)!!.performClick()
        assertTrue(AppStart.idleUntil { turned.findViewById<View>(R.id.email) != null })
    }
}
