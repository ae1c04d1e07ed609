package com.cytefen.android.activity.column

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.assertReadableColumns
import com.cytefen.android.activity.sheet.columnWidths
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.activity.sheet.serverSheet
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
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

/**
 * Through the signed-in app: "Project plan"'s menu "Column properties" opens the column
 * list, whose changes are committed to the stand-in server (OldColumnsEditor's add and update calls);
 * the sheet then draws the added columns at a readable width.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class ColumnListActivityTest {
    private lateinit var server: StubServer
    private lateinit var grid: GridActivity
    private lateinit var columns: ColumnListActivity
    private lateinit var started: Intent

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        grid = openSheet(AppStart.signIn("casey.lane@example.test", "stub-Pass-2026"))
        shadowOf(grid).clickMenuItem(R.id.menu_column_properties)
        started = shadowOf(grid).nextStartedActivity
        columns = Robolectric.buildActivity(ColumnListActivity::class.java, started).setup().visible().get()
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    private fun serverTitles() = serverSheet(server.port(), 1001).getAsJsonArray("columns").map { it.asJsonObject["title"].asString }

    /** The column name view on [view]'s screen that shows [name]. */
    private fun columnName(view: View, name: String): ColumnNameView? {
        if (view is ColumnNameView && view.isShown && view.displayView.text.toString() == name) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) columnName(view.getChildAt(i), name)?.let { return it }
        return null
    }

    /** Renames the shown column [from] to [to] as the user does: a tap, the new name, "done". */
    private fun rename(from: String, to: String) {
        var name: ColumnNameView? = null
        assertTrue(AppStart.idleUntil { name = columnName(columns.window.decorView, from); name != null })
        name!!.switchToEdit()
        name!!.editView.setText(to)
        name!!.editView.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    @Test
    fun aColumnRenamedAndOneAddedReachTheServer() {
        rename("Status", "State")
        // The list's footer adds a column at the end, then a second one, each with its own name.
        val footer = columns.findViewById<ColumnListView>(R.id.column_list).m_listView.let { it.getChildAt(it.childCount - 1) }
        footer.performClick()
        footer.performClick()
        shadowOf(columns).clickMenuItem(R.id.menu_commit)
        assertTrue(AppStart.idleUntil { columns.isFinishing })
        assertEquals(listOf("Task", "State", "Due", "Owner", "Done", "Start", "New column 2", "New column 3"), serverTitles())
        // The added columns, sent with no width, get one from the server, as the app reads the sheet.
        assertTrue(serverSheet(server.port(), 1001).getAsJsonArray("columns").all { (it.asJsonObject["width"]?.asInt ?: 0) > 0 })
        // Back on the sheet, which gets the list's result, they are drawn at a readable width.
        shadowOf(grid).receiveResult(started, shadowOf(columns).resultCode, shadowOf(columns).resultIntent)
        assertTrue(AppStart.idleUntil { "New column 3" in columnWidths(grid) })
        assertReadableColumns(grid, "Task", "State", "Due", "Owner", "Done", "Start", "New column 2", "New column 3")
    }

    @Test
    fun aNameInUseIsRefusedAndNothingReachesTheServer() {
        rename("Status", "due")
        shadowOf(columns).clickMenuItem(R.id.menu_commit)
        AppStart.idleUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null }
        assertTrue(!columns.isFinishing)
        assertEquals(columns.getString(R.string.column_name_in_use), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Task", "Status", "Due", "Owner", "Done", "Start"), serverTitles())
    }

    @Test
    fun dropdownOptionsEnteredOneALineReachTheServerAsSeparateOptions() {
        // The user taps Status's type, picks "Dropdown list" from it and adds a line to its options.
        var name: ColumnNameView? = null
        assertTrue(AppStart.idleUntil { name = columnName(columns.window.decorView, "Status"); name != null })
        val type = (name!!.parent as View).findViewById<ColumnTypeView>(R.id.column_type)
        type.switchToEdit()
        val spinner = type.editView
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == ColumnType.DROPDOWN_LIST })
        val pick = shadowOf(columns).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(DropdownListActivity::class.java, pick.intent).setup().visible().get()
        val text = picker.findViewById<android.widget.EditText>(R.id.dropdown_list_text)
        text.setText(text.text.toString() + "Blocked\n")
        // Done is in the picker's own menu, which saves only through the item it created.
        picker.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_done, 0)
        assertTrue(picker.isFinishing)
        shadowOf(columns).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(columns).clickMenuItem(R.id.menu_commit)
        assertTrue(AppStart.idleUntil { columns.isFinishing })
        val status = serverSheet(server.port(), 1001).getAsJsonArray("columns").map { it.asJsonObject }.first { it["title"].asString == "Status" }
        assertEquals(listOf("Not started", "In progress", "Done", "Blocked"), status.getAsJsonArray("options").map { it.asString })
    }
}
