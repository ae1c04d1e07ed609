package com.cytefen.android.activity.sheet

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import com.google.gson.JsonElement
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Through the signed-in app on "Project plan": a cell of each picked type (dropdown,
 * contact, checkbox, date) edited with the grid's own pickers, a duration and predecessors typed on
 * "Launch schedule" and text typed over an image on "Field inspections", read back from the stand-in server.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class CellEditsTest {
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

    /** The server's value of column [columnId] in row [rowId] of sheet [sheetId] ("Project plan"), or null. */
    private fun serverValue(rowId: Long, columnId: Long, sheetId: Long = 1001): JsonElement? = serverSheet(server.port(), sheetId).getAsJsonArray("rows")
        .map { it.asJsonObject }.first { it["id"].asLong == rowId }.getAsJsonArray("cells").map { it.asJsonObject }
        .firstOrNull { it["columnId"].asLong == columnId }?.get("objectValue")

    /** Taps the cell of column [column] in row [row] twice, as the user opens its picker or editor. */
    private fun open(column: Int, row: Int) {
        val cells = grid.gridStateMachine
        cells.tapGridCell(column, row)
        assertTrue(AppStart.idleUntil { cells.isCellSelected(column, row) })
        cells.tapGridCell(column, row)
    }

    private fun waitFor(condition: () -> Boolean) = assertTrue(AppStart.idleUntil(condition = condition))

    /** Taps the shown item with [text] on the grid's screen. */
    private fun tapShown(text: String) {
        var item: View? = null
        waitFor { item = grid.window.decorView.findText(text); item != null }
        while (!item!!.hasOnClickListeners()) item = item!!.parent as View
        item!!.performClick()
    }

    /** The user moves on to the first row's Task cell, which saves the edited cell. */
    private fun moveOn() = grid.gridStateMachine.tapGridCell(1, 1)

    /** Opens the cell of column [column] in row [row] as text, once it shows [before] (when given) types [typed], and moves on. */
    private fun typeInto(column: Int, row: Int, before: String?, typed: String) {
        open(column, row)
        waitFor { grid.gridStateMachine.isInEditMode }
        val text = grid.findViewById<EditText>(R.id.cell_text)!!
        if (before != null) waitFor { text.text.toString() == before }
        text.setText(typed)
        moveOn()
    }

    @Test
    fun aStatusPickedFromTheDropdownReachesTheServer() {
        open(2, 2)
        tapShown("Not started")
        moveOn()
        waitFor { serverValue(12002, 11002)?.asString == "Not started" }
    }

    @Test
    fun aContactPickedByNameReachesTheServer() {
        // The user has let the app read the device's contacts.
        org.robolectric.Shadows.shadowOf(grid.application).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        open(4, 2)
        waitFor { grid.gridStateMachine.isInEditMode }
        grid.findViewById<EditText>(R.id.cell_text)!!.setText("Sam")
        tapShown("Sam Ortiz")
        moveOn()
        waitFor { serverValue(12002, 11004)?.asJsonObject?.get("email")?.asString == "sam.ortiz@example.test" }
    }

    @Test
    fun aCheckboxTappedReachesTheServer() {
        grid.gridStateMachine.tapGridCellBoolean(5, 3)
        // The toggled cell shows as changed until the user moves on.
        waitFor { grid.gridStateMachine.isInEditMode }
        moveOn()
        waitFor { serverValue(12003, 11005)?.asBoolean == true }
    }

    @Test
    fun aDatePickedIntoADateCellReachesTheServer() {
        open(3, 1)
        grid.gridStateMachine.singleTapGridCellConfirmed(3, 1)
        var picker: DatePickerDialog? = null
        waitFor { picker = ShadowDialog.getLatestDialog() as? DatePickerDialog; picker?.isShowing == true }
        picker!!.updateDate(2026, 11, 24)
        picker!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { grid.gridStateMachine.isInEditMode }
        moveOn()
        waitFor { serverValue(12001, 11003)?.asJsonObject?.get("value")?.asLong == 1798070400000L }
    }

    /** Opens the sheet [sheetId] in the grid and waits until it shows [name]. */
    private fun openOther(sheetId: Long, name: String) {
        grid = Robolectric.buildActivity(GridActivity::class.java, GridActivity.getStartIntent(grid, SheetGrid.getLocator(sheetId))).setup().visible().get()
        waitFor { grid.m_viewModel?.currentData?.gridName == name && grid.columnTexts(1).isNotEmpty() }
    }

    /** On "Field inspections" (1002), the second row's Notes cell holds an image; text typed over it replaces it. */
    @Test
    fun textTypedIntoAnImageCellReachesTheServer() {
        openOther(1002, "Field inspections")
        typeInto(3, 2, null, "Oiled")
        waitFor { serverValue(12102, 11103, 1002)?.asString == "Oiled" }
    }

    /** On "Launch schedule" (1003), "Print run" follows task 1; typed "2SS +1d" it follows task 2 instead. */
    @Test
    fun predecessorsTypedIntoAPredecessorsCellReachTheServer() {
        openOther(1003, "Launch schedule")
        waitFor { grid.columnTexts(4).getOrNull(2) == "1" }
        typeInto(4, 3, "1", "2SS +1d")
        waitFor {
            serverValue(12203, 11205, 1003)?.asJsonObject?.getAsJsonArray("predecessors")?.singleOrNull()?.asJsonObject
                ?.let { it["rowId"].asLong == 12202L && it["type"].asString == "SS" && it["lag"].asJsonObject["days"].asDouble == 1.0 } == true
        }
        waitFor { grid.columnTexts(4)[2] == "2SS +1d" }
    }

    /** On "Launch schedule" (1003), a project sheet, the first task's Duration cell (3d) is edited as text. */
    @Test
    fun aDurationTypedIntoADurationCellReachesTheServer() {
        openOther(1003, "Launch schedule")
        waitFor { grid.columnTexts(5).firstOrNull() == "3d" }
        typeInto(5, 1, "3d", "1w 2d")
        waitFor { serverValue(12201, 11206, 1003)?.asJsonObject?.let { it["weeks"]?.asDouble == 1.0 && it["days"]?.asDouble == 2.0 } == true }
        waitFor { grid.columnTexts(5).first() == "1w 2d" }
    }
}
