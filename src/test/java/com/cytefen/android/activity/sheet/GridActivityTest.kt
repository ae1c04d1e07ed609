package com.cytefen.android.activity.sheet

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.grid.GridController
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Issue 9 through the signed-in app: "Project plan" opened from home in GridActivity with the
 * Kotlin engine; cell edits, new and deleted rows, a sort and a saved filter, each read back from
 * the stand-in server or the grid.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class GridActivityTest {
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

    private fun tasksOnServer() = columnOf(serverSheet(server.port(), 1001), 11001)

    /** Types [text] into the edit bar of the cell being edited and closes the keyboard, which saves. */
    private fun typeAndSave(text: String) {
        grid.findViewById<EditText>(R.id.cell_text)!!.setText(text)
        grid.findViewById<View>(R.id.fab_keyboard)!!.performClick()
    }

    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().let { (it as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }

    @Test
    fun showsTheServersRows() {
        assertEquals(listOf("Plan kickoff", "Book the room", "Draft budget", "Order equipment", ""), grid.columnTexts(1))
        assertEquals(listOf("Done", "Done", "In progress", "Not started", ""), grid.columnTexts(2))
    }

    @Test
    fun anEditedCellIsSavedToTheServersRow() {
        val cells = grid.gridStateMachine
        cells.tapGridCell(1, 3)
        cells.tapGridCell(1, 3)
        assertTrue(AppStart.idleUntil { cells.isInEditMode })
        typeAndSave("Draft budget v2")
        assertTrue(AppStart.idleUntil { tasksOnServer()[2] == "Draft budget v2" })
        assertTrue(AppStart.idleUntil { grid.columnTexts(1)[2] == "Draft budget v2" })
    }

    @Test
    fun aRowIsAddedAndDeletedOnTheServer() {
        val cells = grid.gridStateMachine
        cells.tapAddNewRow(1)
        assertTrue(AppStart.idleUntil { grid.columnTexts(0).size == 6 })
        cells.tapGridCell(1, 5)
        cells.tapGridCell(1, 5)
        assertTrue(AppStart.idleUntil { cells.isInEditMode })
        typeAndSave("Order snacks")
        assertTrue(AppStart.idleUntil { tasksOnServer().contains("Order snacks") })
        assertTrue(AppStart.idleUntil { grid.columnTexts(1).contains("Order snacks") })

        val row = grid.columnTexts(1).indexOf("Order snacks") + 1
        cells.tapRowHeader(row)
        assertTrue(AppStart.idleUntil { cells.isRowSelected(row) })
        cells.deleteRow(row)
        assertTrue(AppStart.idleUntil { !tasksOnServer().contains("Order snacks") })
        assertEquals(listOf("Plan kickoff", "Book the room", "Draft budget", "Order equipment"), tasksOnServer())
    }

    @Test
    fun sortingByAColumnReordersTheServersRows() {
        val cells = grid.gridStateMachine
        cells.tapColumnHeader(1)
        assertTrue(AppStart.idleUntil { cells.isColumnSelected(1) })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(ActionItem.COLUMN_TOOLBAR_SORT_Z_A, cells.selection)
        assertTrue(AppStart.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        confirm()
        // Z to A among the top rows; "Book the room" stays under its parent "Plan kickoff".
        val sorted = listOf("Plan kickoff", "Book the room", "Order equipment", "Draft budget")
        assertTrue(AppStart.idleUntil { tasksOnServer() == sorted })
        assertTrue(AppStart.idleUntil { grid.columnTexts(1) == sorted + "" })
    }

    @Test
    fun aSavedFilterHidesTheRowsItLeavesOut() {
        shadowOf(grid).clickMenuItem(R.id.menu_filter)
        assertTrue(AppStart.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        // The filter list: "no filter", then the sheet's saved filter "Open tasks" (Status is not Done).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        confirm()
        assertTrue(AppStart.idleUntil { grid.columnTexts(1) == listOf("Draft budget", "Order equipment", "") })

        // With a filter on, a sort is refused: the user is told why and the server's order stays.
        val cells = grid.gridStateMachine
        cells.tapColumnHeader(1)
        assertTrue(AppStart.idleUntil { cells.isColumnSelected(1) })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(ActionItem.COLUMN_TOOLBAR_SORT_Z_A, cells.selection)
        assertTrue(AppStart.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == grid.getString(R.string.sort_filter_dialog_title) })
        AppStart.idleUntil(1_000) { false }
        assertEquals(listOf("Plan kickoff", "Book the room", "Draft budget", "Order equipment"), tasksOnServer())
    }

    @Test
    fun aColumnLockedFromItsToolbarIsLockedOnTheServer() {
        val cells = grid.gridStateMachine
        cells.tapColumnHeader(2)
        assertTrue(AppStart.idleUntil { cells.isColumnSelected(2) })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(ActionItem.COLUMN_TOOLBAR_LOCK, cells.selection)
        assertTrue(AppStart.idleUntil {
            serverSheet(server.port(), 1001).getAsJsonArray("columns").map { it.asJsonObject }
                .first { it["id"].asLong == 11002L }["locked"]?.asBoolean == true
        })
    }

    @Test
    fun removingTheSheetFromFavoritesReachesTheServer() {
        shadowOf(grid).clickMenuItem(R.id.menu_remove_from_favorites)
        assertTrue(AppStart.idleUntil { !serverFavorites().contains("1001") })
    }

    @Test
    fun refreshShowsARowChangedOnTheServer() {
        val write = java.net.URL("http://127.0.0.1:${server.port()}/2.0/sheets/1001/rows/12004").openConnection() as java.net.HttpURLConnection
        write.requestMethod = "PUT"
        write.doOutput = true
        write.setRequestProperty("Content-Type", "application/json")
        write.setRequestProperty("Authorization", "Bearer " + com.cytefen.android.AppController.getInstance().model.session.accessToken)
        write.outputStream.use { it.write("""{"cells":[{"columnId":11001,"objectValue":"Order chairs"}]}""".toByteArray()) }
        assertEquals(200, write.responseCode)
        shadowOf(grid).clickMenuItem(R.id.menu_refresh)
        assertTrue(AppStart.idleUntil { grid.columnTexts(1)[3] == "Order chairs" })
    }

    private fun serverFavorites(): String {
        val read = java.net.URL("http://127.0.0.1:${server.port()}/2.0/favorites").openConnection() as java.net.HttpURLConnection
        read.setRequestProperty("Authorization", "Bearer " + com.cytefen.android.AppController.getInstance().model.session.accessToken)
        return read.inputStream.reader().readText()
    }
}
