/*
 * Runs the whole app under AppRunner: each test starts a StubServer, points the app at its port
 * and signs in to home. Afterwards it resets the app before stopping the server. The test walks
 * from home's browse tab to the protected sheet, follows the GridActivity the click starts and the
 * SsoMfaActivity that GridActivity starts in turn, and reads the mailed code from the server's
 * records. Helpers search the semantics trees under the window's ViewRootForTest views to read
 * Compose texts, fill the code field and tap Verify. framesUntil advances the main looper 16 ms at
 * a time so Compose gets frames to recompose.
 */
package com.cytefen.android.ssomfa

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.columnTexts
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Through the started, signed-in app: the seed's MFA-protected sheet ("Board minutes" in
 * the workspace "Operations"), opened from home, is refused by the server until the user enters
 * the code it mailed; the code screen names the user's email, refuses a wrong code with the app's
 * message and opens the sheet on the right code.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class SsoMfaActivityTest {
    private lateinit var server: StubServer
    private lateinit var home: Activity
    /**
     * Read on each use, since every test's app is a new Cytefen.
     */
    private val app: Cytefen get() = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        home = AppStart.signIn(EMAIL, "stub-Pass-2026")
    }

    @After
    fun stop() {
        // reset ends the test's screens before the server stops, so no screen is left calling it.
        AppStart.reset()
        server.stop()
    }

    @Test
    fun aProtectedSheetOpensAfterTheEmailedCodeAndNotOnAWrongOne() {
        home.findViewById<View>(R.id.browse_dest)!!.performClick()
        home.click("Operations")
        home.click("Board minutes")
        // The click starts the grid, and the grid itself starts the code screen; each is built
        // from the intent it was started with.
        val grid = show<GridActivity>(started(home))
        val screen = show<SsoMfaActivity>(started(grid))
        val sentTo = screen.getString(R.string.sso_mfa_verification_code_sent_to, EMAIL)
        // The sent-to line, which names the user's email, only appears once Compose has drawn the
        // screen.
        assertTrue(framesUntil { sentTo in screen.composeTexts() })
        // last() takes the newest mail, so this is the code of the latest send.
        val code = mailedCode()

        // Any code other than the mailed one works: 111111 when the mailed code is 000000,
        // otherwise 000000.
        screen.enterCode(if (code == "000000") "111111" else "000000")
        // The plural message for 4 attempts left, built with 4 as both the quantity and the format
        // argument.
        val refused = screen.resources.getQuantityString(R.plurals.sso_mfa_verification_code_is_incorrect, 4, 4)
        assertTrue(framesUntil { refused in screen.composeTexts() })

        screen.enterCode(code)
        val sheet = show<GridActivity>(started(screen))
        // The sheet counts as loaded once its data holds more than one row; the null-safe chain
        // yields false while any part is still null.
        assertTrue(AppStart.idleUntil { sheet.m_viewModel?.currentData?.m_allRows?.size?.let { it > 1 } == true })
        // Column 1's non-empty cells, in row order.
        assertEquals(listOf("Office lease", "Hiring"), sheet.columnTexts(1).filter { it.isNotEmpty() })
    }

    /** The code in the last mail the server sent the user. */
    private fun mailedCode(): String = AppStart.recorded(server, "otpMail").last()["code"].asString

    /** Types [code] into the code field and taps Verify, once the button takes it. */
    private fun Activity.enterCode(code: String) {
        // The code field is taken as the first node that offers a SetText action.
        val field = composeNodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(code))
        // Verify counts as enabled when its node has no Disabled property; check fails the test if
        // it never becomes enabled.
        check(framesUntil {
            composeNodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == "verify_button_tag" && it.config.getOrNull(SemanticsProperties.Disabled) == null }
        })
        // Pressed by a touch at the label's centre, as a finger would, rather than through a
        // semantics click.
        tap(getString(R.string.sso_mfa_verify))
    }

    private fun started(from: Activity): Intent {
        var next: Intent? = null
        // A start can show up on the activity or, when made through the application context, on
        // the application, so both are polled.
        check(framesUntil { next = shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity; next != null }) {
            "nothing started from ${from.javaClass.simpleName}: ${AppStart.screenTexts(from)}"
        }
        return next!!
    }

    private inline fun <reified T : Activity> show(intent: Intent): T {
        // Fails the test when the intent targets another activity than T.
        assertEquals(T::class.java.name, intent.component!!.className)
        // setup takes the activity through create, start and resume; visible attaches its window
        // so its views lay out and draw.
        return Robolectric.buildActivity(T::class.java, intent).setup().visible().get()
    }

    /** Clicks the clickable view that holds [text] once it shows. */
    private fun Activity.click(text: String) {
        var view: View? = null
        // Matches only shown TextViews whose whole text equals text.
        check(AppStart.idleUntil { view = window.decorView.all().firstOrNull { it is TextView && it.text.toString() == text && it.isShown }; view != null }) {
            "$text is not shown: ${AppStart.screenTexts(this)}"
        }
        // Climbs from the label to the nearest view that takes clicks, such as a list row holding
        // the label.
        while (!view!!.hasOnClickListeners() && !view!!.isClickable) view = view!!.parent as View
        view!!.performClick()
    }

    /** Idles the main looper a frame at a time (Compose draws on frames) until [condition] holds. */
    private fun framesUntil(condition: () -> Boolean) =
        AppStart.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); condition() }

    private fun Activity.composeNodes(): List<SemanticsNode> =
        window.decorView.all().filterIsInstance<ViewRootForTest>().flatMap { it.semanticsOwner.unmergedRootSemanticsNode.tree() }

    /** Taps the middle of the Compose text [text], as a finger does. */
    private fun Activity.tap(text: String) {
        val root = window.decorView.all().filterIsInstance<ViewRootForTest>()
            .first { root -> root.semanticsOwner.unmergedRootSemanticsNode.tree().any { text in it.texts() } }
        val center = root.semanticsOwner.unmergedRootSemanticsNode.tree().first { text in it.texts() }.boundsInRoot.center
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // DOWN and UP share one timestamp and the node's centre in root coordinates, making a
            // zero-length tap.
            root.view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, center.x, center.y, 0))
        }
    }

    /**
     * Depth-first, each parent before its children.
     */
    private fun SemanticsNode.tree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.tree() }

    /**
     * Nodes with no Text property give an empty list.
     */
    private fun SemanticsNode.texts(): List<String> = config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }

    private fun Activity.composeTexts(): List<String> = composeNodes().flatMap { it.texts() }

    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    private companion object {
        const val EMAIL = "casey.lane@example.test"
    }
}
