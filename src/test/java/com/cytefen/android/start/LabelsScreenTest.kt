/*
 * Robolectric tests, run by AppRunner with native graphics on a fixed 411 by 891 dp screen, each
 * against a new StubServer on a free port that AppStart is pointed at. Each test drives the app to
 * a screen through AppStart helpers, waits with idleUntil until the views are laid out, and then
 * checks each labelled view with assertShows. assertShows compares the view's words, or its hint,
 * with a string resource and checks that the view lies inside the window. Taps that leave a screen
 * are checked through the intent Robolectric records as the next started activity, which is never
 * run.
 */
package com.cytefen.android.start

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.ActionItem
import com.cytefen.android.activity.sheet.gridStateMachine
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.activity.sheet.view.grid.GridController
import com.cytefen.android.activity.send.SendActivity
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.widgets.email.CollaboratorSelectionView
import com.cytefen.stubserver.StubServer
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
import org.robolectric.annotation.GraphicsMode

/**
 * At the start's size, the words of the controls that their layouts label: the send form's
 * options and recipients field, About's links (a tap opens its page) and the password
 * screen's forgot-password link, which opens the reset page. The sign-in and sign-up screens read
 * top to bottom (header, the email field with its hint, the main button, the other ways in, the
 * region) and their email error, shown when a malformed address is sent from the keyboard, goes
 * once the address is mended.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Cytefen::class, qualifiers = "w411dp-h891dp")
class LabelsScreenTest {
    /**
     * Created again for each test and started on port 0, so the OS picks a free port.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer().start(0)
        // From here on, the app's network calls go to this test's server port; tearDown resets
        // AppStart before stopping the server.
        AppStart.pointAt(server.port())
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    /** [activity]'s text view [id] shows [text] (as its words, or as its hint while empty) inside the window. */
    private fun assertShows(activity: Activity, id: Int, text: Int) = assertShows(activity, activity.findViewById(id)!!, text)

    private fun assertShows(activity: Activity, view: TextView, text: Int) {
        // An empty field falls back to its hint, so an empty email box whose hint reads the email
        // string still matches R.string.email.
        assertEquals(activity.getString(text), view.text.ifEmpty { view.hint }.toString())
        // On failure the message gives the expected words and the view's rectangle in the window,
        // showing where the label actually sat.
        assertTrue("${activity.getString(text)} at ${AppStart.placeInWindow(view)}", AppStart.insideWindow(view, across = false))
    }

    @Test
    fun theSendFormsOptionsAndRecipientsFieldSayWhatTheyAre() {
        // Opens the signed-in user's sheet, then selects row 4 by tapping its header through the
        // grid's state machine.
        val grid = openSheet(AppStart.signIn("casey.lane@example.test", "stub-Pass-2026"))
        val cells = grid.gridStateMachine
        cells.tapRowHeader(4)
        assertTrue(AppStart.idleUntil { cells.isRowSelected(4) })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(ActionItem.ROW_TOOLBAR_SEND_ROW, cells.selection)
        var intent: Intent? = null
        // The grid only asks for SendActivity to start, so the test polls for that intent and
        // builds the activity from it.
        assertTrue(AppStart.idleUntil { intent = shadowOf(grid).nextStartedActivity; intent != null })
        val send = Robolectric.buildActivity(SendActivity::class.java, intent).setup().visible().get()
        // cc_me getting a height shows that the form is laid out, so the positions checked below
        // are real.
        assertTrue(AppStart.idleUntil { send.findViewById<View>(R.id.cc_me)!!.height > 0 })

        // The recipients field is checked through its display view, which carries the send-to
        // hint.
        assertShows(send, send.findViewById<CollaboratorSelectionView>(R.id.send_to)!!.displayView, R.string.send_to_hint)
        assertShows(send, R.id.cc_me, R.string.send_cc_me)
        assertShows(send, R.id.row_attachments, R.string.send_include_attachments)
        assertShows(send, R.id.row_comments, R.string.send_include_comments)
    }

    @Test
    fun aboutShowsItsLinksAndOpensTheUserAgreement() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.settings_button) != null })
        home.findViewById<View>(R.id.settings_button)!!.performClick()
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.about) != null })
        home.findViewById<View>(R.id.about)!!.performClick()
        // The About page counts as ready once the user agreement row has a height; until then the
        // view may be missing, hence the null-tolerant calls.
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.user_agreement)?.height?.let { it > 0 } == true })

        assertShows(home, R.id.user_agreement, R.string.user_agreement)
        assertShows(home, R.id.privacy_policy, R.string.privacy_policy)
        assertShows(home, R.id.acknowledgements, R.string.acknowledgements)
        home.findViewById<View>(R.id.user_agreement)!!.performClick()
        // The tap's intent is taken from Robolectric's record, and its target class and URL are
        // checked without starting it.
        val agreement = shadowOf(home).nextStartedActivity
        assertEquals(WebDocActivity::class.java.name, agreement.component!!.className)
        assertEquals(home.getString(R.string.terms_of_service_url), agreement.dataString)
    }

    @Test
    fun thePasswordScreenShowsForgotPasswordAndOpensTheResetPage() {
        // Of the screens openPasswordScreen returns, the last is the one at the password step.
        val password = AppStart.openPasswordScreen("casey.lane@example.test").last()
        assertTrue(AppStart.idleUntil { password.findViewById<View>(R.id.forgot_password)?.height?.let { it > 0 } == true })

        assertShows(password, R.id.forgot_password, R.string.forgot_password)
        password.findViewById<View>(R.id.forgot_password)!!.performClick()
        val reset = shadowOf(password).nextStartedActivity
        assertEquals(WebDocActivity::class.java.name, reset.component!!.className)
        // Only the path of the reset page is checked here.
        assertEquals("/pwd", reset.data!!.path)
    }

    @Test
    fun theSignInAndSignUpScreensReadTopToBottomAndTheirEmailErrorGoesOnceTheAddressIsMended() {
        val addAccount = AppStart.launch().last()
        // The login tap puts the add-account screen in sign-in mode; the loop's second pass
        // reaches sign-up through the create_account tap at the end of the first.
        addAccount.findViewById<View>(R.id.login)!!.performClick()
        for (mode in listOf(R.string.signin, R.string.signup)) {
            // Looks a view up by id and fails at once if it is missing.
            val view = { id: Int -> addAccount.findViewById<View>(id)!! }
            // A mode is ready when the header shows that mode's title and the email field has a
            // height.
            assertTrue(AppStart.idleUntil { addAccount.findViewById<TextView>(R.id.header)?.text == addAccount.getString(mode) && view(R.id.email).height > 0 })
            val email = view(R.id.email) as EditText
            assertShows(addAccount, email, R.string.email)
            // Views in reading order; in each neighbouring pair the lower view must be inside the
            // window and the upper one's bottom at or above the lower one's top, so a header
            // ending at 120 over an email field starting at 128 passes and one ending at 130
            // fails.
            val reading = listOf(R.id.header, R.id.email, R.id.sign_up, R.id.sign_up_microsoft, R.id.switch_region_text).map(view)
            for ((above, below) in reading.zipWithNext()) {
                assertTrue("$above at ${AppStart.placeInWindow(above)} over $below", AppStart.insideWindow(below) && AppStart.placeInWindow(above).bottom <= AppStart.placeInWindow(below).top)
            }

            // A malformed address sent from the keyboard shows the error under the field; mending it takes the error away.
            AppStart.tapOnScreen(email)
            // Typing goes through the field's own input connection, the way a soft keyboard sends
            // text and editor actions.
            val keyboard = email.onCreateInputConnection(EditorInfo())!!
            // "sam.new@" has no domain, so the DONE action that follows brings up the
            // invalid-email error.
            keyboard.commitText("sam.new@", 1)
            keyboard.performEditorAction(EditorInfo.IME_ACTION_DONE)
            val error = view(R.id.textinput_error) as TextView
            assertTrue(AppStart.idleUntil { error.isShown && error.height > 0 })
            assertEquals(addAccount.getString(R.string.error_invalid_email), error.text.toString())
            // The error must sit between the email field and the main button.
            assertTrue(AppStart.placeInWindow(email).bottom <= AppStart.placeInWindow(error).top && AppStart.placeInWindow(error).bottom <= AppStart.placeInWindow(view(R.id.sign_up)).top)
            keyboard.commitText("example.test", 1)
            assertTrue(AppStart.idleUntil { !error.isShown })
            assertTrue(view(R.id.sign_up).isEnabled)
            // After the sign-in pass, create_account switches the screen to sign-up; after the
            // sign-up pass nothing is tapped.
            if (mode == R.string.signin) AppStart.tapOnScreen(view(R.id.create_account))
        }
    }
}
