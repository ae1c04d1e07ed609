package com.cytefen.android.activity.sheet

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.start.AppRunner
import com.cytefen.android.widgets.TiledDrawView
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * At the start's size with native graphics, on "Project plan": row 3's Status cell ("In
 * progress"), tapped on the screen, shows its dropdown symbol beside its text, not over it; tapped
 * again, it lists its three options one under another on one plain fill inside the window, with
 * Clear under them; "Done", tapped there, becomes the cell's value.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Cytefen::class, qualifiers = "w411dp-h891dp")
class GridDropdownScreenTest {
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

    private fun png(name: String): Bitmap {
        AppStart.idleUntil(1_000, Duration.ofMillis(50)) { false }
        return AppStart.savePng(grid, File("target/screens/$name.png"))
    }

    /** The cell of [column] in [row], inside its lines, where the window shows it. */
    private fun cell(column: Int, row: Int): Rect {
        val model = gridModel(grid)
        val data = grid.findViewById<TiledDrawView>(R.id.data_grid)
        val at = AppStart.placeInWindow(data)
        val left = at.left + (model.getColumnLeft(column) - model.getColumnLeft(1)).toInt() - data.computeHorizontalScrollOffset()
        val right = left + (model.getColumnLeft(column + 1) - model.getColumnLeft(column)).toInt()
        return Rect(left + 3, at.top + model.getPhysicalPositionFromRow(row).toInt() + 3, right - 3, at.top + model.getPhysicalPositionFromRow(row + 1).toInt() - 3)
    }

    /** A finger's tap on the middle of [cell], then the time a user takes before the next tap. */
    private fun tap(cell: Rect) {
        val data = grid.findViewById<View>(R.id.data_grid)
        val at = AppStart.placeInWindow(data)
        AppStart.tapOnScreen(data, cell.exactCenterX() - at.left, cell.exactCenterY() - at.top)
        AppStart.idleUntil(600, Duration.ofMillis(50)) { false }
    }

    /** The columns of [box] on [png] that hold dark ink (text) and those that hold coloured pixels. */
    private fun inkAndColour(png: Bitmap, box: Rect): Pair<List<Int>, List<Int>> {
        fun spread(c: Int) = maxOf(c shr 16 and 255, c shr 8 and 255, c and 255) - minOf(c shr 16 and 255, c shr 8 and 255, c and 255)
        fun dark(c: Int) = maxOf(c shr 16 and 255, c shr 8 and 255, c and 255) < 0x60
        val xs = box.left until box.right
        val ys = box.top until box.bottom
        return xs.filter { x -> ys.any { y -> dark(png.getPixel(x, y)) } } to xs.filter { x -> ys.any { y -> spread(png.getPixel(x, y)) >= 0x40 } }
    }

    @Test
    fun aStatusCellListsItsThreeOptionsUnderItAndOnePickedThereIsItsValue() {
        val cells = grid.gridStateMachine
        tap(cell(2, 3))
        assertTrue(AppStart.idleUntil { cells.isCellSelected(2, 3) })
        // The grid scrolls the selected cell into view.
        val status = cell(2, 3)
        // The selected cell's symbol lies at its end, apart from "In progress".
        val (ink, symbol) = inkAndColour(png("dropdown-cell"), status)
        assertTrue("the cell's text", ink.size > 10)
        assertTrue("the cell's symbol", symbol.isNotEmpty())
        assertTrue("symbol from ${symbol.first()}, text to ${ink.last()}", symbol.first() > ink.last())

        tap(status)
        val dropdown = grid.findViewById<View>(R.id.grid_dropdown_view)
        val list = dropdown.findViewById<RecyclerView>(R.id.recycler_view)
        val options = listOf("Not started", "In progress", "Done")
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { dropdown.isShown && options.all { list.findText(it) != null } })
        val drawn = png("dropdown-list")
        val rows = options.map { list.findText(it)!! }
        val clear = dropdown.findViewById<View>(R.id.clear_button)
        // One under another, the list under the cell, Clear under the last, all inside the window.
        (rows + clear).forEach { assertTrue(AppStart.insideWindow(it)) }
        (rows + clear).zipWithNext().forEach { (above, below) -> assertTrue(AppStart.placeInWindow(above).bottom <= AppStart.placeInWindow(below).top) }
        assertTrue(AppStart.placeInWindow(dropdown).top >= status.bottom)
        // The list's fill beside the options' words is one colour, top to bottom.
        val place = AppStart.placeInWindow(list)
        assertEquals(1, (place.top until place.bottom).map { drawn.getPixel(place.left + 4, it) }.distinct().size)

        AppStart.tapOnScreen(rows[2])
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { !dropdown.isShown })
        tap(cell(1, 1))
        assertTrue(AppStart.idleUntil { grid.columnTexts(2)[2] == "Done" })
    }
}
