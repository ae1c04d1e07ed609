package com.cytefen.android.activity.sheet

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.home.findShownText
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * At the start's size with native graphics, on "Project plan": the row editor (row 2's
 * toolbar > Edit row) and the sheet summary cover the grid and its row toolbar with their own fill;
 * the cell edit bar (row 2's Task cell opened) shows its text and each of its buttons with an icon
 * inside the window, and its revert button, tapped there, brings back the cell's text.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Cytefen::class, qualifiers = "w411dp-h891dp")
class RowEditorScreenTest {
    private val server = StubServer().start(0)
    private lateinit var grid: GridActivity

    @Before
    fun signIn() {
        AppStart.pointAt(server.port())
        grid = openSheet(AppStart.signIn("casey.lane@example.test", "stub-Pass-2026"))
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    private fun png(name: String) {
        AppStart.idleUntil(1_000, Duration.ofMillis(50)) { false }
        AppStart.savePng(grid, File("target/screens/$name.png"))
    }

    /** The panel slid in over the sheet fills the window with an opaque fill, over [under]. */
    private fun panelCoversTheSheet(name: String, under: View) {
        val container = grid.findViewById<ViewGroup>(R.id.top_controller_container)
        var panel: View? = null
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) {
            panel = container.getChildAt(container.childCount - 1); panel?.isShown == true && panel!!.translationX == 0f
        })
        png(name)
        val window = Rect(0, 0, grid.window.decorView.width, grid.window.decorView.height)
        assertEquals(window, AppStart.placeInWindow(panel!!))
        assertEquals(255, (panel!!.background as ColorDrawable).alpha)
        // What it lies over stays there under it.
        assertTrue(under.isShown && Rect.intersects(window, AppStart.placeInWindow(under)))
    }

    @Test
    fun theRowEditorAndTheSheetSummaryCoverTheGrid() {
        // Row 2's number, tapped, opens its toolbar; its Edit row opens "Row 2 of 4" over it.
        val model = gridModel(grid)
        AppStart.tapOnScreen(grid.findViewById(R.id.row_header), y = (model.getPhysicalPositionFromRow(2) + model.getPhysicalPositionFromRow(3)) / 2)
        val toolbar = grid.findViewById<ExpandableToolbar>(R.id.grid_toolbar)
        val edit = grid.getString(R.string.grid_toolbar_edit_row)
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { toolbar.gridToolbarExpanded.alpha == 1f && toolbar.findShownText(edit) != null })
        AppStart.tapOnScreen(toolbar.findShownText(edit)!!)
        assertTrue(AppStart.idleUntil { grid.viewControllerSwitcher.activeController is RowEditorController })
        assertTrue(AppStart.idleUntil { AppStart.screenTexts(grid).contains("Book the room") })
        panelCoversTheSheet("row-editor", toolbar.gridToolbarExpanded)

        grid.onBackPressed()
        // The editor slides out and leaves.
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { grid.findViewById<ViewGroup>(R.id.top_controller_container).childCount == 0 })
        shadowOf(grid).clickMenuItem(R.id.menu_sheet_summary)
        assertTrue(AppStart.idleUntil { AppStart.screenTexts(grid).containsAll(listOf("Budget owner", "Robin Park")) })
        panelCoversTheSheet("sheet-summary", grid.findViewById(R.id.grid_view))
    }

    @Test
    fun theEditBarShowsItsTextAndButtonsAndRevertTappedThereRestoresTheText() {
        val cells = grid.gridStateMachine
        cells.tapGridCell(1, 2)
        assertTrue(AppStart.idleUntil { cells.isCellSelected(1, 2) })
        cells.tapGridCell(1, 2)
        val bar = grid.findViewById<View>(R.id.editbar)
        val text = bar.findViewById<EditText>(R.id.cell_text)
        assertTrue(AppStart.idleUntil { cells.isInEditMode && text.text.toString() == "Book the room" })
        png("editbar")
        // A text cell offers all six; each shows its icon inside the window, none over the text.
        val buttons = listOf(R.id.revert, R.id.take_photo, R.id.select_image, R.id.scan_barcode, R.id.select_location, R.id.soft_return)
            .map { bar.findViewById<ImageView>(it) }
        val typed = AppStart.placeInWindow(text)
        for (button in buttons + grid.findViewById<View>(R.id.fab_keyboard)) {
            assertTrue(AppStart.insideWindow(button))
            assertFalse(Rect.intersects(typed, AppStart.placeInWindow(button)))
        }
        buttons.forEach { assertTrue(it.drawable != null) }
        assertTrue(AppStart.insideWindow(text))

        text.setText("Book the hall")
        AppStart.idleUntil(500, Duration.ofMillis(50)) { false }
        AppStart.tapOnScreen(buttons[0])
        assertTrue(AppStart.idleUntil { text.text.toString() == "Book the room" })
    }
}
