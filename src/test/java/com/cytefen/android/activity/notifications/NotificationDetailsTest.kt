package com.cytefen.android.activity.notifications

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.repositories.accessrequest.AccessRequestApiService
import com.cytefen.android.repositories.accessrequest.RequestAccessToItemData
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import kotlinx.coroutines.runBlocking
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * HOME-12: in the signed-in app, a sharing notification's details open (from the server, as the
 * notification center opens them) and its button opens the shared sheet. SHARE-6: an access
 * request's details approve or decline it on the server.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class NotificationDetailsTest {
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
    fun aSharingNotificationsDetailsOpenAndItsButtonOpensTheSharedSheet() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val details = Robolectric.buildActivity(
            NotificationDetailsActivity::class.java,
            NotificationDetailsActivity.getStartIntent(home, 17001L, false)
        ).setup().visible().get()
        val open = { details.findViewById<View>(R.id.notification_detail_view_action_button) }
        // The screen waits out its view model's debounce, so the main looper's clock runs on.
        val shown = AppStart.idleUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            open()?.isShown == true && "Field inspections" in AppStart.screenTexts(details)
        }
        assertTrue("finishing=${details.isFinishing} ${AppStart.screenTexts(details)}", shown)

        open()!!.performClick()
        assertEquals(GridActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
    }
    @Test
    fun anAccessRequestIsApprovedOrDeclinedFromItsDetails() {
        ShadowLog.stream = System.out
        // Two users ask Casey, the owner, for access through the app's own request call.
        request("jordan.reyes@example.test", "stub-Free-2026", "EDITOR", "mobile/sheets/1001")
        request("drew.hayes@example.test", "stub-View-2026", "VIEWER", "mobile/sheets/1002")
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val requests = AppStart.serverProfile(server, "casey.lane@example.test", "stub-Pass-2026", "notifications")["data"]
            .asJsonArray.map { it.asJsonObject }.filter { it["tabType"].asString == "REQUEST" }

        /** Opens the request about [subject] and taps [button]; returns the toast shown. */
        fun decide(subject: String, button: Int): String? {
            val id = requests.single { it["subject"].asString == subject }["id"].asLong
            val details = Robolectric.buildActivity(
                NotificationDetailsActivity::class.java, NotificationDetailsActivity.getStartIntent(home, id, true)
            ).setup().visible().get()
            val label = details.getString(button)
            val shown = AppStart.idleUntil(30_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                details.composeNodes().any { label in it.texts() }
            }
            assertTrue("finishing=${details.isFinishing} ${AppStart.screenTexts(details)} " +
                "${ShadowDialog.getLatestDialog()?.window?.decorView?.let { (it as ViewGroup).all().filterIsInstance<android.widget.TextView>().map { t -> t.text } }} " +
                ShadowLog.getLogs().filter { it.throwable != null && it.type >= android.util.Log.ERROR }
                    .joinToString { "${it.tag}: ${it.msg} ${it.throwable!!.stackTraceToString().take(2500)}" }, shown)
            details.tap(label)
            assertTrue(AppStart.idleUntil { shadowOf(details).resultCode == 2127 })
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals(home.getString(R.string.access_request_approved), decide("Project plan", R.string.access_request_notification_approve))
        assertEquals(home.getString(R.string.access_request_declined), decide("Field inspections", R.string.access_request_notification_deny))

        // Jordan now edits Project plan; Drew got no share of Field inspections.
        val shares = { sheet: Long ->
            AppStart.serverProfile(server, "casey.lane@example.test", "stub-Pass-2026", "sheets/$sheet/shares")["data"].asJsonArray.map { it.asJsonObject }
        }
        assertEquals("EDITOR", shares(1001).single { it["email"]?.asString == "jordan.reyes@example.test" }["accessLevel"].asString)
        assertTrue(shares(1002).none { it["email"]?.asString == "drew.hayes@example.test" })
    }

    private fun request(email: String, password: String, access: String, url: String) = runBlocking {
        val token = server.signIn(email, password).body()!!.accessToken!!
        server.apiClient(token).authenticatedRetrofit.create(AccessRequestApiService::class.java)
            .requestAccessToItem(RequestAccessToItemData(access, url, "For the audit"))
    }

    /** The semantics nodes of the Compose views on screen. */
    private fun Activity.composeNodes(): List<SemanticsNode> =
        window.decorView.all().filterIsInstance<ViewRootForTest>().flatMap { it.semanticsOwner.rootSemanticsNode.tree() }

    /** Taps the middle of the Compose text [text], as a finger does. */
    private fun Activity.tap(text: String) {
        val root = window.decorView.all().filterIsInstance<ViewRootForTest>()
            .first { root -> root.semanticsOwner.rootSemanticsNode.tree().any { text in it.texts() } }
        val center = root.semanticsOwner.rootSemanticsNode.tree().first { text in it.texts() }.boundsInRoot.center
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            root.view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, center.x, center.y, 0))
        }
    }

    private fun SemanticsNode.tree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.tree() }

    private fun SemanticsNode.texts(): List<String> = config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }

    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()
}
