package com.cytefen.android.activity.sheet

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.grid.GridController
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Through the signed-in app on "Project plan": a cell's quick actions from its toolbar,
 * copy and paste, and a hyperlink to a web address, each read back from the stand-in server.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class CellActionsTest {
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

    /** Selects the cell of column [column] in row [row] (1 is the first row) and taps [action] on its toolbar. */
    private fun onCell(column: Int, row: Int, action: ActionItem) {
        val cells = grid.gridStateMachine
        cells.tapGridCell(column, row)
        assertTrue(AppStart.idleUntil { cells.isCellSelected(column, row) })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(action, cells.selection)
    }

    /** Selects the cell of column [column] in row [row]. */
    private fun select(column: Int, row: Int) {
        grid.gridStateMachine.tapGridCell(column, row)
        assertTrue(AppStart.idleUntil { grid.gridStateMachine.isCellSelected(column, row) })
    }

    /** The shown item [label] of the cell toolbar, scrolled to its end, or null. */
    private fun toolbarItem(label: Int): View? {
        val text = grid.getString(label)
        grid.window.decorView.views().filterIsInstance<RecyclerView>().filter { it.adapter is ToolbarAdapter && it.isShown }
            .forEach { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        var item = grid.window.decorView.views().firstOrNull { it.isShown && ((it as? TextView)?.text?.toString() == text || it.contentDescription?.toString() == text) }
        while (item?.hasOnClickListeners() == false) item = item!!.parent as? View
        return item
    }

    /** Taps the item [label] of the cell toolbar once it is enabled. */
    private fun tapToolbar(label: Int) {
        assertTrue(AppStart.idleUntil { toolbarItem(label)?.isEnabled == true })
        toolbarItem(label)!!.performClick()
    }

    private fun View.views(): Sequence<View> = sequenceOf(this) +
        ((this as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { group.getChildAt(it).views() } } ?: emptySequence())

    /** The server's cell of the Task column in row [rowId] of "Project plan". */
    private fun serverTask(rowId: Long) = serverSheet(server.port(), 1001).getAsJsonArray("rows").map { it.asJsonObject }
        .first { it["id"].asLong == rowId }.getAsJsonArray("cells").map { it.asJsonObject }.first { it["columnId"].asLong == 11001L }

    /** The server's column [columnId] of "Project plan". */
    private fun serverColumn(columnId: Long) = serverSheet(server.port(), 1001).getAsJsonArray("columns").map { it.asJsonObject }
        .first { it["id"].asLong == columnId }

    @Test
    fun aHiddenColumnShownAgainFromTheUnhideDialogIsShownOnTheServer() {
        val cells = grid.gridStateMachine
        cells.tapColumnHeader(2)
        assertTrue(AppStart.idleUntil { cells.isColumnSelected(2) })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(ActionItem.COLUMN_TOOLBAR_HIDE, cells.selection)
        assertTrue(AppStart.idleUntil { serverColumn(11002)["hidden"]?.asBoolean == true })
        // The user taps the hidden Status column's marker at the edge of the Task header and confirms.
        assertTrue(AppStart.idleUntil { grid.m_viewModel.currentData!!.getColumn(2).isHidden })
        cells.tapColumnHeader(1, 2)
        assertTrue(AppStart.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppStart.idleUntil { serverColumn(11002)["hidden"]?.asBoolean == false })
    }

    @Test
    fun aCopiedCellIsPastedIntoAnotherRow() {
        select(1, 3)
        tapToolbar(R.string.grid_toolbar_copy)
        // Paste is offered at once, on the copied cell too.
        assertTrue(AppStart.idleUntil { toolbarItem(R.string.grid_toolbar_paste)?.isEnabled == true })
        select(1, 2)
        tapToolbar(R.string.grid_toolbar_paste)
        // The pasted cell shows as changed, and is saved when the user moves on.
        assertTrue(AppStart.idleUntil { grid.gridStateMachine.isInEditMode })
        grid.gridStateMachine.tapGridCell(1, 1)
        assertTrue(AppStart.idleUntil { serverTask(12002)["objectValue"]?.asString == "Draft budget" })
    }

    @Test
    fun aCopiedContactGoesOnTheClipboardWithItsEmail() {
        select(4, 3)
        tapToolbar(R.string.grid_toolbar_copy)
        val clipboard = grid.getSystemService(android.content.ClipboardManager::class.java)
        assertTrue(AppStart.idleUntil { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == "Robin Park <robin.park@example.test>" })
    }

    @Test
    fun aHyperlinkAddedToACellReachesTheServer() {
        onCell(1, 3, ActionItem.CELL_TOOLBAR_HYPERLINK)
        assertTrue(AppStart.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.hyperlink).setText("example.test/budget")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppStart.idleUntil { serverTask(12003).getAsJsonObject("hyperlink")?.get("url")?.asString?.endsWith("example.test/budget") == true })
        assertTrue(serverTask(12003)["objectValue"].asString == "Draft budget")
    }
}
