package com.cytefen.android.activity.sheet.view.grid

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.android.widgets.TiledDrawView
import com.cytefen.stubserver.StubServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A sheet drawn: a PNG of "Project plan" as opened from home, under Robolectric's native graphics
 * (real text metrics). The sheet engine's library loads into one class loader a JVM, and native
 * graphics run in a sandbox of their own, so the build runs this class in a JVM of its own.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SheetDrawingTest {
    private val server = StubServer().start(0)

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    /**
     * Each of the four rows holds ink in its Task cell; after the user drags the grid to the left,
     * a grid line runs down through every row at each later column's left edge, where the columns'
     * widths put it. A tile that draws the wrong rows or columns, or none, fails one of the two.
     */
    @Test
    fun aPngOfTheOpenedSheetShowsEachRowAndItsColumnsAfterAScroll() {
        AppStart.pointAt(server.port())
        val grid = openSheet(AppStart.signIn("casey.lane@example.test", "stub-Pass-2026"))
        val model = grid.m_viewModel.currentData!!
        val data = grid.findViewById<TiledDrawView>(R.id.data_grid)
        val at = IntArray(2).also { data.getLocationInWindow(it) }
        val right = at[0] + data.width
        fun top(row: Int) = at[1] + model.getPhysicalPositionFromRow(row).toInt()
        fun left(column: Int) =
            at[0] + (model.getColumnLeft(column) - model.getColumnLeft(1)).toInt() - data.computeHorizontalScrollOffset()
        var png = drawn(grid)
        for (row in 1..4) {
            val ink = (left(1) + 4 until minOf(left(2), right) - 4).sumOf { x -> (top(row) + 3 until top(row + 1) - 3).count { y -> png.getPixel(x, y).isDrawn() } }
            assertTrue("row $row is drawn", ink > 20)
        }

        val start = SystemClock.uptimeMillis()
        // A slow drag that stops before the finger lifts: the grid moves by the drag's length, with no fling.
        listOf(MotionEvent.ACTION_DOWN to right - 10f, MotionEvent.ACTION_MOVE to right - 100f, MotionEvent.ACTION_MOVE to at[0] + 10f,
               MotionEvent.ACTION_MOVE to at[0] + 10f, MotionEvent.ACTION_UP to at[0] + 10f)
            .forEachIndexed { i, (action, x) -> grid.dispatchTouchEvent(MotionEvent.obtain(start, start + 300L * i, action, x, top(2).toFloat(), 0)) }
        assertTrue(AppStart.idleUntil { data.scrollState == RecyclerView.SCROLL_STATE_IDLE })
        png = drawn(grid)
        val edges = (2 until model.columnCount).map(::left).filter { it in at[0] + 2 until right - 2 }
        assertTrue("columns in view after the drag: $edges", edges.size >= 2)
        for (x in edges) {
            assertTrue("a line at $x", (x - 1..x + 1).any { lineX -> (top(1) until top(5)).all { y -> png.getPixel(lineX, y).isDrawn() } })
        }
    }

    /** The screen as drawn now, saved as a PNG and read back. */
    private fun drawn(grid: GridActivity): Bitmap {
        val file = File("target/sheet-grid.png")
        AppStart.savePng(grid, file)
        return BitmapFactory.decodeFile(file.path)
    }

    /** Darker than the grid's near-white background: text, a line or art. */
    private fun Int.isDrawn() = Color.red(this) + Color.green(this) + Color.blue(this) < 720
}
