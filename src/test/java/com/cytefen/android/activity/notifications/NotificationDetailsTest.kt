package com.cytefen.android.activity.notifications

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewView
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.home.findShownText
import com.cytefen.android.home.tapText
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * HOME-12: in the signed-in app, a sharing notification's details open (from the server, as the
 * notification center opens them) and its button opens the shared sheet; the seeded reminder,
 * tapped in the notification center, shows its sheet and its row. SHARE-6: another user's request for access,
 * tapped in the Requests tab, is approved (the item is shared at the access chosen) or declined
 * (settled without a share), without an error. HOME-10: a pushed notification lists beside the seeded ones.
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
        val shown = AppStart.idleUntil(clock = Duration.ofMillis(100)) {
            open()?.isShown == true && "Field inspections" in AppStart.screenTexts(details)
        }
        assertTrue("finishing=${details.isFinishing} ${AppStart.screenTexts(details)}", shown)

        open()!!.performClick()
        assertEquals(GridActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
    }

    /** Idles the main looper a frame at a time (the details wait out a debounce; Compose draws on frames). */
    private fun framesUntil(condition: () -> Boolean) =
        AppStart.idleUntil(clock = Duration.ofMillis(16), condition = condition)

    /** Taps the bottom bar's Notifications, then (if [tab] is given) that tab, then the row that shows [subject]: its details. */
    private fun openFromNotifications(home: Activity, subject: String, tab: String? = null): NotificationDetailsActivity {
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.notifications_dest) != null })
        home.findViewById<View>(R.id.notifications_dest)!!.performClick()
        if (tab != null) {
            // A tab takes the tap on its whole view, which holds its label.
            var label: View? = null
            assertTrue(AppStart.idleUntil { label = home.window.decorView.findShownText(tab); label != null })
            while (!label!!.isClickable) label = label!!.parent as View
            label!!.performClick()
        }
        assertTrue(tapText({ home.window.decorView }, subject))
        val started = shadowOf(home).nextStartedActivity
        assertEquals(NotificationDetailsActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(NotificationDetailsActivity::class.java, started).setup().visible().get()
    }

    /** Whether an alert shows (the progress shown while a request is settled is none). */
    @Suppress("DEPRECATION")
    private fun errorShown() = ShadowDialog.getLatestDialog()?.let { it.isShowing && it !is android.app.ProgressDialog } == true

    @Test
    fun theRemindersDetailsOpenFromTheListAndShowItsSheet() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val details = openFromNotifications(home, "Project plan")
        // The sheet's link shows and, under it, the row preview of the snapshot's row: its Task and Due cells, the Task as the row's title.
        val sheetLink = { details.findViewById<TextView>(R.id.sheet_link) }
        val preview = { details.findViewById<SheetPreviewView>(R.id.grid_preview) }
        assertTrue(AppStart.screenTexts(details).toString(), framesUntil { preview()?.m_model != null && preview().isShown || errorShown() })
        assertEquals("Project plan", sheetLink()!!.text.toString())
        assertFalse(errorShown())
        val row = preview().m_model.getGridRow(0)
        val task = preview().m_model.primaryColumnOffset
        assertEquals(listOf("Draft budget", "2025-12-22"), listOf(task, task + 1).map { (row.getCell(it) as MainGridCell).text })
        assertEquals("Draft budget", row.getText(details))
        // One Back leaves the screen.
        details.onBackPressedDispatcher.onBackPressed()
        assertTrue(details.isFinishing)
    }

    /**
     * HOME-10 after a push: the notification that a conversation's push tells of lists beside the
     * seeded ones, and opens as a conversation reply, from the one who replied, with its follow footer.
     */
    @Test
    fun aPushedConversationNotificationListsBesideTheOthersAndOpensAsAConversation() {
        server.push(mapOf(
            "userId" to "4001", "category" to "conversationsSubscription", "header" to "Project plan",
            "contentTitle" to "Robin Park replied", "contentText" to "Is the budget final?",
            "objectUrl" to server.baseUrl() + "/sheets/00000000000000000000000000000000000000g9?discussionId=13001&rowId=12003",
        ))
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val details = openFromNotifications(home, "Is the budget final?")
        for (seeded in listOf("Please keep it current.", "Due in three days.")) assertTrue(seeded, home.window.decorView.findShownText(seeded) != null)
        // Only a conversation's details have the follow footer; the one who replied shows above.
        val username = { details.findViewById<TextView>(R.id.username)?.text?.toString() }
        assertTrue(AppStart.screenTexts(details).toString(), framesUntil { username() == "Robin Park" })
        assertTrue(details.findViewById<View>(R.id.unfollow_footer).isShown)
    }

    /** Jordan asks, as the request-access screen does, to edit and share casey's sheet 1001. */
    private fun jordanAsksForAccess() {
        val token = runBlocking { server.signIn("jordan.reyes@example.test", "stub-Free-2026") }.body()!!.accessToken
        val request = URL("${server.baseUrl()}/access-requests").openConnection() as HttpURLConnection
        request.requestMethod = "POST"
        request.doOutput = true
        request.setRequestProperty("Authorization", "Bearer $token")
        request.setRequestProperty("Content-Type", "application/json")
        request.outputStream.use { it.write("""{"access":"EDITOR_CAN_SHARE","url":"mobile/sheets/1001","requestReason":"Budget review"}""".toByteArray()) }
        assertEquals(200, request.responseCode)
    }

    /**
     * Opens the request from the Requests tab, taps [button] once it shows and waits for the [settled]
     * message; the screen then closes back to the list, which no longer holds the request.
     */
    private fun settleTheRequest(button: Int, settled: Int) {
        jordanAsksForAccess()
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val details = openFromNotifications(home, "Project plan", home.getString(R.string.notification_center_requests))
        val request = "Budget review"
        assertTrue(AppStart.screenTexts(home).toString(), request in AppStart.screenTexts(home))
        val text = details.getString(button)
        assertTrue(AppStart.screenTexts(details).toString(), framesUntil { text in details.composeTexts() || errorShown() })
        assertFalse(errorShown())
        details.tap(text)
        val settledOrError = framesUntil { ShadowToast.getTextOfLatestToast() == details.getString(settled) || errorShown() }
        assertTrue("${details.composeTexts()} ${ShadowToast.getTextOfLatestToast()} ${ShadowDialog.getLatestDialog()}", settledOrError)
        assertFalse(errorShown())
        assertTrue(AppStart.screenTexts(details).toString(), AppStart.idleUntil { details.isFinishing })
        shadowOf(home).receiveResult(details.intent, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        assertTrue(AppStart.screenTexts(home).toString(), AppStart.idleUntil { request !in AppStart.screenTexts(home) })
    }

    private fun jordansShares() = AppStart.serverProfile(server, "casey.lane@example.test", "stub-Pass-2026", "sheets/1001/shares")["data"]
        .asJsonArray.map { it.asJsonObject }.filter { it["email"].asString == "jordan.reyes@example.test" }

    @Test
    fun approvingAnAccessRequestSharesTheItemAtTheAccessChosen() {
        settleTheRequest(R.string.access_request_notification_approve, R.string.access_request_approved)
        assertEquals(listOf("EDITOR_SHARE"), jordansShares().map { it["accessLevel"].asString })
    }

    @Test
    fun decliningAnAccessRequestSettlesItWithoutAShare() {
        settleTheRequest(R.string.access_request_notification_deny, R.string.access_request_declined)
        assertEquals(emptyList<Any>(), jordansShares())
    }

    /** The texts of the Compose views on screen. */
    private fun Activity.composeTexts(): List<String> =
        window.decorView.all().filterIsInstance<ViewRootForTest>().flatMap { it.semanticsOwner.rootSemanticsNode.tree() }.flatMap { it.texts() }

    /** Clicks the Compose button that shows [text], as the screen's accessibility click does. */
    private fun Activity.tap(text: String) {
        val root = window.decorView.all().filterIsInstance<ViewRootForTest>()
            .first { root -> root.semanticsOwner.rootSemanticsNode.tree().any { text in it.texts() } }
        root.semanticsOwner.rootSemanticsNode.tree().first { text in it.texts() && SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun SemanticsNode.tree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.tree() }

    private fun SemanticsNode.texts(): List<String> = config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }

    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()
}
