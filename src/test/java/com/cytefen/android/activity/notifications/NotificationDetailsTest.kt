package com.cytefen.android.activity.notifications

import android.app.Activity
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewView
import com.cytefen.android.activity.proof.WebProofActivity
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetZoomDialog
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.home.findShownText
import com.cytefen.android.home.tapText
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.android.widgets.TiledDrawView
import com.cytefen.stubserver.StubServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
 * In the signed-in app, a sharing notification's details open (from the server, as the
 * notification center opens them) and its button opens the shared sheet; the seeded reminder,
 * tapped in the notification center, shows its sheet and draws its row (scrolled to its end; Expand opens the zoom);
 * the seeded sheet change shows its sheet, draws its changed rows and lists its counts and makers, its Unsubscribe and its include-my-changes link
 * reach the server. Another user's request for access,
 * tapped in the Requests tab, is approved (the item is shared at the access chosen) or declined
 * (settled without a share), without an error. The Unsubscribe link of an approval's and of an update
 * request's details (an approval's recipients listed), and the Unfollow link of a conversation's, tapped, reach the server. A pushed
 * notification lists beside the seeded ones.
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
        // The invitation names who shared what, at which access, and the button what it opens.
        assertTrue(AppStart.screenTexts(details).toString(), AppStart.screenTexts(details).containsAll(listOf("Robin Park shared a sheet with you. You can edit it.", "Open sheet")))

        open()!!.performClick()
        assertEquals(GridActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
    }

    /** Idles the main looper a frame at a time (the details wait out a debounce; Compose draws on frames). */
    private fun framesUntil(condition: () -> Boolean) =
        AppStart.idleUntil(clock = Duration.ofMillis(16), condition = condition)

    /**
     * Taps the bottom bar's Notifications, then (if [tab] is given) that tab, then (scrolled to the All list's
     * row [scrollTo], if given) the row that shows [subject]: its details.
     */
    private fun openFromNotifications(home: Activity, subject: String, tab: String? = null, scrollTo: Int? = null): NotificationDetailsActivity {
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.notifications_dest) != null })
        home.findViewById<View>(R.id.notifications_dest)!!.performClick()
        if (tab != null) {
            // A tab takes the tap on its whole view, which holds its label.
            var label: View? = null
            assertTrue(AppStart.idleUntil { label = home.window.decorView.findShownText(tab); label != null })
            while (!label!!.isClickable) label = label!!.parent as View
            label!!.performClick()
        }
        if (scrollTo != null) {
            // The list shows its newest rows first; an older one is scrolled to.
            val list = { home.findViewById<RecyclerView>(R.id.recycler_view_all) }
            assertTrue(AppStart.idleUntil { (list()?.adapter?.itemCount ?: 0) > scrollTo })
            list()!!.scrollToPosition(scrollTo)
        }
        assertTrue(tapText({ home.window.decorView }, subject))
        val started = shadowOf(home).nextStartedActivity
        assertEquals(NotificationDetailsActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(NotificationDetailsActivity::class.java, started).setup().visible().get()
    }

    /** Drags [view] leftwards across its width, as a finger does. */
    private fun dragLeft(view: View) {
        val start = SystemClock.uptimeMillis()
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, view.width - 1f, y, 0))
        for (step in 1..10) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 50L, MotionEvent.ACTION_MOVE, (view.width - 1f) * (10 - step) / 10, y, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 600L, MotionEvent.ACTION_UP, 0f, y, 0))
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
        // The preview lays out its tiles, and dragging it left brings the whole row, up to its Due cell, into view.
        val tiles = preview().previewView
        assertTrue(framesUntil { tiles.childCount > 0 })
        repeat(3) { dragLeft(tiles) }
        val rowWidth = preview().m_model.viewModelDraw.tileDrawViewContentDelegate.width
        assertTrue("$rowWidth", (tiles.layoutManager as TiledDrawView.TileLayoutManager).m_scrollX + tiles.width >= rowWidth)
        // Expand opens the zoom.
        details.findViewById<View>(R.id.show_preview).performClick()
        assertTrue(framesUntil { (ShadowDialog.getLatestDialog() as? SheetZoomDialog)?.isShowing == true })
        ShadowDialog.getLatestDialog().dismiss()
        // One Back leaves the screen.
        details.onBackPressedDispatcher.onBackPressed()
        assertTrue(details.isFinishing)
    }

    @Test
    fun theSheetChangesDetailsOpenFromTheListAndUnsubscribeReachesTheServer() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val details = openFromNotifications(home, "2 rows changed.", scrollTo = 2)
        // The sheet's link and the preview of the changed rows (the updated one, then the added one), drawn.
        val preview = { details.findViewById<SheetPreviewView>(R.id.grid_preview) }
        assertTrue(AppStart.screenTexts(details).toString(), framesUntil { preview()?.m_model != null && preview().isShown || errorShown() })
        assertFalse(errorShown())
        assertEquals("Project plan", details.findViewById<TextView>(R.id.sheet_link)!!.text.toString())
        val model = preview().m_model
        assertEquals(listOf("Draft budget", "Order equipment"), (0..1).map { model.getGridRow(it).getText(details) })
        // The changes' counts, and the ones who made them, read as lists.
        val counts = listOf(R.plurals.change_rows_added, R.plurals.change_rows_updated).joinToString(", ") { details.resources.getQuantityString(it, 1, 1) }
        val texts = AppStart.screenTexts(details)
        assertTrue(texts.toString(), texts.any { counts in it } && "Rows edited by Robin Park, Sam Ortiz" in texts)
        assertTrue(framesUntil { preview().previewView.childCount > 0 })
        // Unsubscribe, from the overflow menu, goes to the notification's rule.
        val menu = shadowOf(details).optionsMenu
        assertTrue(menu.performIdentifierAction(R.id.menu_unsubscribe, 0))
        assertTrue(AppStart.idleUntil { recorded("unsubscribe") == listOf("notificationrules/17101/unsubscribe") })
    }

    @Test
    fun theIncludeMyChangesLinkSwitchesTheSettingOnTheServer() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val details = openFromNotifications(home, "2 rows changed.", scrollTo = 2)
        val line = { details.findViewById<TextView>(R.id.include_exclude_my_changes) }
        val span = { (line()?.text as? Spanned)?.let { it.getSpans(0, it.length, ClickableSpan::class.java).singleOrNull() } }
        assertTrue(AppStart.screenTexts(details).toString(), framesUntil { line()?.isShown == true && span() != null || errorShown() })
        assertFalse(errorShown())
        val excludes = line()!!.text.toString()
        span()!!.onClick(line()!!)
        val notifyOfOwnChanges = { AppStart.serverProfile(server, "casey.lane@example.test", "stub-Pass-2026")["userConfigs"].asJsonObject["notifyOfOwnChanges"] }
        assertTrue(AppStart.idleUntil { notifyOfOwnChanges()?.asBoolean == true })
        // The line now tells that the notifications include the user's changes.
        assertTrue(line()!!.text.toString(), framesUntil { line()!!.text.toString() != excludes })
        assertEquals(details.getString(R.string.notification_sheet_change_includes_your_changes).replace(Regex("<[^>]*>"), ""), line()!!.text.toString())
    }

    /**
     * After a push: the notification that a conversation's push tells of lists beside the
     * seeded ones, and opens as a conversation reply, from the one who replied, with its follow footer;
     * at the start's size its details read one under another, inside the window.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aPushedConversationNotificationListsBesideTheOthersAndOpensAsAConversation() {
        server.push(mapOf(
            "userId" to "4001", "category" to "conversationsSubscription", "header" to "Project plan",
            "contentTitle" to "Robin Park replied", "contentText" to "Is the budget final?",
            "objectUrl" to server.baseUrl() + "/sheets/00000000000000000000000000000000000000g9?discussionId=13001&rowId=12003",
        ))
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val details = openFromNotifications(home, "Is the budget final?")
        // The seeded ones list below it (scrolled to, where the screen holds fewer rows), and the sheet change below them.
        val list = home.findViewById<RecyclerView>(R.id.recycler_view_all)
        for ((row, seeded) in listOf(1 to "Due in three days.", 2 to "Please keep it current.")) {
            list.scrollToPosition(row)
            assertTrue(seeded, AppStart.idleUntil { home.window.decorView.findShownText(seeded) != null })
        }
        assertEquals(4, list.adapter!!.itemCount)
        // Only a conversation's details have the follow footer; the one who replied shows above.
        val username = { details.findViewById<TextView>(R.id.username)?.text?.toString() }
        assertTrue(AppStart.screenTexts(details).toString(), framesUntil { username() == "Robin Park" })
        assertTrue(details.findViewById<View>(R.id.unfollow_footer).isShown)
        // The subject, the sheet link, the name, the time, the message and the button, each below the one before.
        val lines = listOf(R.id.subject, R.id.target_link, R.id.username, R.id.timestamp, R.id.message, R.id.notification_detail_view_action_button)
            .map { details.findViewById<View>(it) }
        assertTrue(lines.all { AppStart.insideWindow(it) })
        lines.zipWithNext().forEach { (above, below) -> assertTrue(AppStart.placeInWindow(above).bottom <= AppStart.placeInWindow(below).top) }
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
    private fun settleTheRequest(button: String, settled: String) {
        jordanAsksForAccess()
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val details = openFromNotifications(home, "Project plan", "Requests")
        val request = "Budget review"
        assertTrue(AppStart.screenTexts(home).toString(), request in AppStart.screenTexts(home))
        val text = button
        assertTrue(AppStart.screenTexts(details).toString(), framesUntil { text in details.composeTexts() || errorShown() })
        assertFalse(errorShown())
        details.tap(text)
        val settledOrError = framesUntil { ShadowToast.getTextOfLatestToast() == settled || errorShown() }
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
        settleTheRequest("Approve", "Access granted")
        assertEquals(listOf("EDITOR_SHARE"), jordansShares().map { it["accessLevel"].asString })
    }

    @Test
    fun decliningAnAccessRequestSettlesItWithoutAShare() {
        settleTheRequest("Deny", "Request declined")
        assertEquals(emptyList<Any>(), jordansShares())
    }

    /** Has the stand-in server hold [notification] (JSON), as it holds one that it has sent. */
    private fun serverHolds(notification: String): Long {
        val store = AppStart.serverStore(server)
        @Suppress("UNCHECKED_CAST")
        val notifications = store.javaClass.getDeclaredField("notifications").apply { isAccessible = true }.get(store) as MutableMap<Long, JsonObject>
        val json = JsonParser.parseString(notification).asJsonObject
        notifications[json["id"].asLong] = json
        return json["id"].asLong
    }

    /** The paths of the requests of the kind [kind] that the stand-in server recorded. */
    private fun recorded(kind: String): List<String> = AppStart.recorded(server, kind).map { it["path"].asString }

    /** Opens the details of notification [id] and taps the link of the text view [link] once it shows it; returns the details. */
    private fun tapTheLinkOfTheDetails(home: Activity, id: Long, link: Int): NotificationDetailsActivity {
        val details = Robolectric.buildActivity(
            NotificationDetailsActivity::class.java, NotificationDetailsActivity.getStartIntent(home, id, false)
        ).setup().visible().get()
        val view = { details.findViewById<TextView>(link) }
        val span = { (view()?.text as? Spanned)?.let { it.getSpans(0, it.length, ClickableSpan::class.java).singleOrNull() } }
        assertTrue("${view()?.text} ${AppStart.screenTexts(details)}", framesUntil { view()?.isShown == true && span() != null || errorShown() })
        assertFalse(errorShown())
        span()!!.onClick(view()!!)
        return details
    }

    private val sheetTarget = """"notificationTarget": {"objectId": 1001, "objectType": "sheet", "objectName": "Project plan""""
    private val sent = """"createdAt": 1764576000000, "notificationStatus": "READ", "tabType": "ALL", "version": 1,
        "triggeredBy": {"name": "Sam Ortiz", "email": "sam.ortiz@example.test"}, "subject": "Project plan""""

    @Test
    fun theUnsubscribeLinkOfAnApprovalsAndOfAnUpdateRequestsDetailsUnsubscribesOnTheServer() {
        val approval = serverHolds("""{"id": 17101, $sent, "notificationType": "APPROVALREQUEST", "title": "Approval requested", "message": "Please approve the budget.",
            $sheetTarget}, "actionUrl": "https://app.example.test/approvals/1",
            "details": {"subscriptionDetails": {"subscriptionId": 17111, "currentlySubscribed": true},
            "notificationRecipients": [{"name": "Jordan Reyes", "email": "jordan.reyes@example.test"}, {"name": "Casey Lane", "email": "casey.lane@example.test"}]}}""")
        val updateRequest = serverHolds("""{"id": 17102, $sent, "notificationType": "UPDATE_REQUEST", "title": "Update requested",
            $sheetTarget}, "actionUrl": "https://app.example.test/updates/1",
            "details": {"subscriptionDetails": {"subscriptionId": 17112, "currentlySubscribed": true, "recurrenceId": 5}, "notificationRecipients": []}}""")
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val details = tapTheLinkOfTheDetails(home, approval, R.id.unsubscribe)
        // Its recipients read as a list.
        val sentTo = "Sent to Casey Lane, Jordan Reyes"
        assertTrue(AppStart.screenTexts(details).toString(), sentTo in AppStart.screenTexts(details))
        assertTrue(recorded("updateRequest").toString(), AppStart.idleUntil { "sheets/1001/updaterequests/17111/unsubscribe" in recorded("updateRequest") })
        tapTheLinkOfTheDetails(home, updateRequest, R.id.unsubscribe)
        assertTrue(recorded("updateRequest").toString(), AppStart.idleUntil { "sheets/1001/updaterequests/17112/unsubscribe" in recorded("updateRequest") })
    }

    @Test
    fun theUnfollowLinkOfAConversationsDetailsUnfollowsItOnTheServer() {
        val conversation = serverHolds("""{"id": 17103, $sent, "notificationType": "BASIC", "notificationSubType": "CONVERSATIONS_SUBSCRIPTION",
            "title": "Sam Ortiz replied", "message": "Looks good.",
            $sheetTarget, "objectUrl": "https://app.example.test/sheets/g9?discussionId=13001"},
            "details": {"values": {"isSubscribed": "true"}}}""")
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        tapTheLinkOfTheDetails(home, conversation, R.id.unfollow_footer)
        assertTrue(recorded("discussionSubscription").toString(),
            AppStart.idleUntil { recorded("discussionSubscription") == listOf("internal/sheets/1001/discussions/13001/subscription") })
    }

    @Test
    fun aProofNotificationWithoutATargetNameOpensItsProofUntitledNotNull() {
        val proof = serverHolds("""{"id": 17104, $sent, "notificationType": "BASIC", "title": "Proof ready", "message": "Have a look.",
            "notificationTarget": {"objectId": 1001, "objectType": "sheet"}, "actionUrl": "https://app.example.test/proofs/1",
            "details": {"values": {"proofUrl": "https://app.example.test/proofs/1", "buttonText": "Open proof"}}}""")
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val details = Robolectric.buildActivity(
            NotificationDetailsActivity::class.java, NotificationDetailsActivity.getStartIntent(home, proof, false)
        ).setup().visible().get()
        assertTrue(AppStart.screenTexts(details).toString(), framesUntil { "Open proof" in AppStart.screenTexts(details) || errorShown() })
        assertTrue(tapText({ details.window.decorView }, "Open proof"))
        val started = shadowOf(details).nextStartedActivity
        assertEquals(WebProofActivity::class.java.name, started.component!!.className)
        assertEquals("", started.getStringExtra("title"))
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
