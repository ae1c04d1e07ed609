package com.cytefen.android.activity.send

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.launcher.LauncherActivity
import com.cytefen.android.activity.sheet.ActionItem
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.gridStateMachine
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.activity.sheet.view.grid.GridController
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.android.widgets.email.CollaboratorSelectionView
import com.cytefen.stubserver.StubServer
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

/**
 * Through the signed-in app: the row toolbar of "Draft budget" (row 3,
 * id 12003) in "Project plan" sends the row by email and an update request for it, both reaching
 * the stand-in server, and hands the row's link to the system chooser; the link opens the sheet
 * with the row selected.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class RowToolbarSendTest {
    private lateinit var server: StubServer
    private lateinit var grid: GridActivity

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        grid = openSheet(AppStart.signIn("casey.lane@example.test", "stub-Pass-2026"))
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    private fun onRowToolbar(action: ActionItem): Intent {
        val cells = grid.gridStateMachine
        cells.tapRowHeader(3)
        assertTrue(AppStart.idleUntil { cells.isRowSelected(3) })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(action, cells.selection)
        var started: Intent? = null
        assertTrue(AppStart.idleUntil { started = shadowOf(grid).nextStartedActivity; started != null })
        return started!!
    }

    /** What the stand-in server recorded of the kind [kind] (it keeps such requests only as records). */
    private fun serverRecords(kind: String): List<String> = AppStart.recorded(server, kind).map { it["path"].asString + " " + it["body"]?.asString }

    /** Addresses the mail screen that [action] opens to Robin, sends it, and returns what the server recorded. */
    private fun <T : CommonMailActivity<*>> mailFromRowToolbar(action: ActionItem, screenClass: Class<T>, kind: String): String {
        val screen = Robolectric.buildActivity(screenClass, onRowToolbar(action)).setup().visible().get()
        screen.findViewById<CollaboratorSelectionView>(R.id.send_to)!!.editView.setText("robin.park@example.test")
        shadowOf(screen).clickMenuItem(R.id.menu_commit)
        assertTrue(AppStart.idleUntil { screen.isFinishing })
        return serverRecords(kind).single()
    }

    @Test
    fun sendsTheRowByEmail() {
        val sent = mailFromRowToolbar(ActionItem.ROW_TOOLBAR_SEND_ROW, SendActivity::class.java, "send")
        assertTrue(sent, sent.startsWith("sheets/1001/rows/12003/emails ") && "robin.park@example.test" in sent)
    }

    /** For the sheet, from its menu: the format picked still reads after the send screen is recreated (as on a turn). */
    @Test
    fun theFormatPickedForTheSheetStillReadsAfterTheSendScreenIsRecreated() {
        shadowOf(grid).clickMenuItem(R.id.menu_send)
        var started: Intent? = null
        assertTrue(AppStart.idleUntil { started = shadowOf(grid).nextStartedActivity; started != null })
        val screen = Robolectric.buildActivity(SendActivity::class.java, started).setup().visible()
        screen.get().findViewById<View>(R.id.send_format_line)!!.performClick()
        val formats = ShadowDialog.getLatestDialog() as AlertDialog
        formats.listView.performItemClick(null, 1, 0)
        formats.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val format = { screen.get().findViewById<TextView>(R.id.attachment_type_text)!!.text.toString() }
        assertTrue(AppStart.idleUntil { format() == "Excel" })
        screen.recreate()
        assertEquals("Excel", format())
    }

    @Test
    fun sendsAnUpdateRequestForTheRow() {
        val sent = mailFromRowToolbar(ActionItem.ROW_TOOLBAR_UPDATE_REQUEST, UpdateRequestActivity::class.java, "updateRequest")
        assertTrue(sent, sent.startsWith("sheets/1001/updaterequests ") && "robin.park@example.test" in sent && "12003" in sent)
    }

    @Test
    fun sharesTheRowsLinkThroughTheChooser() {
        val chooser = onRowToolbar(ActionItem.ROW_TOOLBAR_SEND_ROW_LINK)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Project plan", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The sheet's permalink carries its direct id (1001 in base 62, padded to 40).
        val link = Regex("http\\S+").find(send.getStringExtra(Intent.EXTRA_TEXT)!!)!!.value
        assertEquals("http://127.0.0.1:${server.port()}/sheets/${"g9".padStart(40, '0')}?view=grid&rowId=12003", link)
        // The link, opened, shows the sheet with the row selected.
        val opened = AppStart.follow(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(grid, LauncherActivity::class.java)).last() as GridActivity
        assertTrue(AppStart.idleUntil { (opened.viewControllerSwitcher.activeController as? GridController)?.m_gridStateMachine?.isRowSelected(3) == true })
    }
}
