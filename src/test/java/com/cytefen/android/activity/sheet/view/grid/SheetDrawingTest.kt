package com.cytefen.android.activity.sheet.view.grid

import android.graphics.BitmapFactory
import android.view.View
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * SHEET-1 drawn: a PNG of "Project plan" as opened from home, under Robolectric's native graphics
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

    /** The grid's part of the PNG holds more than its background colour: the cells' text and lines. */
    @Test
    fun aPngOfTheOpenedSheetShowsItsCells() {
        AppStart.pointAt(server.port())
        val grid = openSheet(AppStart.signIn("casey.lane@example.test", "stub-Pass-2026"))
        val file = File("target/sheet-grid.png")
        AppStart.savePng(grid, file)
        val png = BitmapFactory.decodeFile(file.path)
        val view = grid.findViewById<View>(R.id.grid_view)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val width = minOf(view.width, png.width - at[0])
        val height = minOf(view.height, png.height - at[1])
        val pixels = IntArray(width * height)
        png.getPixels(pixels, 0, width, at[0], at[1], width, height)
        val background = pixels.groupBy { it }.maxBy { it.value.size }.key
        assertTrue(pixels.count { it != background } > 500)
    }
}
