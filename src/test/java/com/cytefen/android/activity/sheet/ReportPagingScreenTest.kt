/*
 * Signs in against a stub server, adds 330 rows to "Project plan" through its API, and opens the
 * report "All tasks" from the home list. It then pages forward and back with the report's buttons,
 * checking the page message, each page's row numbers and tasks, and which button is enabled. Each
 * test gets its own server and signed-in home screen from signIn. tearDown undoes both after the
 * test.
 */
package com.cytefen.android.activity.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.ReportNavigationView
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.android.ux.dialog.FloatingMessage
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * At the start's size with native graphics: a report of more than one page (300 rows a
 * page) opens on its first page, and its previous and next buttons, inside the window, page it.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Cytefen::class, qualifiers = "w411dp-h891dp")
class ReportPagingScreenTest {
    private val server = StubServer().start(0)
    private lateinit var home: Activity

    @Before
    fun signIn() {
        // The app is pointed at this server before sign-in, so that sign-in and every later load
        // reach it.
        AppStart.pointAt(server.port())
        home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    /** Whether [report]'s floating message shows [text], inside the window above the grid toolbar (which a new page's first cell shows). */
    private fun showsMessage(report: Activity, text: String): Boolean {
        val message = report.findViewById<FloatingMessage>(R.id.floating_message)
        val toolbar = report.findViewById<View>(R.id.grid_toolbar)
        // The clock runs in 50 ms steps, so the message's delayed posts on the main looper get to
        // run.
        return AppStart.idleUntil(clock = Duration.ofMillis(50)) {
            // The toolbar check applies only while the toolbar is shown; a hidden toolbar leaves
            // the message unconstrained.
            message.isShown && message.m_message.text.toString() == text && AppStart.insideWindow(message.m_message) &&
                (!toolbar.isShown || AppStart.placeInWindow(message).bottom <= AppStart.placeInWindow(toolbar).top)
        }
    }

    /** The report's rows as it shows them, each row's number and task, once it shows row [first] first. */
    private fun page(report: GridActivity, first: Int): List<Pair<Int, String>> {
        // A lambda, so each call reads the rows the report shows at that moment; filterIsInstance
        // keeps only GridRow entries.
        val rows = { report.m_viewModel.currentData!!.m_visibleRows.filterIsInstance<GridRow>() }
        // Waits for the page switch, which loads without blocking, until the first shown row is
        // numbered [first].
        assertTrue(AppStart.idleUntil { rows().firstOrNull()?.displayedRowNumber == first })
        return rows().map { it.displayedRowNumber to it.m_cells[1]?.text.orEmpty() }
    }

    @Test
    fun aReportOfMoreThan300RowsIsPagedWithItsButtons() {
        addRowsToProjectPlan(server.port(), 330)
        val report = openSheet(home, "All tasks")
        val navigation = report.findViewById<ReportNavigationView>(R.id.report_navigation_container)
        val previous = navigation.leftNavigationButton as ImageView
        val next = navigation.rightNavigationButton as ImageView

        assertTrue(showsMessage(report, "Page 1 of 2"))
        AppStart.savePng(report, File("target/screens/ReportPaging-page1.png"))
        val first = page(report, 1)
        // At 300 rows a page, page 1 holds rows 1 to 300.
        assertEquals((1..300).toList(), first.map { it.first })
        // Index 4 is row 5: four rows come before the added tasks, so Task 1 is row 5.
        assertEquals(listOf("Plan kickoff", "Task 1"), listOf(first[0].second, first[4].second))
        shownAsAButton(previous)
        shownAsAButton(next)
        assertFalse(previous.isEnabled)
        assertTrue(next.isEnabled)

        AppStart.tapOnScreen(next)
        assertTrue(showsMessage(report, "Page 2 of 2"))
        val second = page(report, 301)
        AppStart.savePng(report, File("target/screens/ReportPaging-page2.png"))
        // 336 rows in all: page 2 holds rows 301 to 336, 36 rows.
        assertEquals((301..336).toList(), second.map { it.first })
        // Row 301 is Task 297, since rows 5 to 300 hold Tasks 1 to 296.
        assertEquals(listOf("Task 297", "Pump house"), listOf(second.first().second, second.last().second))
        assertTrue(previous.isEnabled)
        assertFalse(next.isEnabled)

        AppStart.tapOnScreen(previous)
        assertTrue(showsMessage(report, "Page 1 of 2"))
        // Going back gives page 1's rows and tasks exactly as first read.
        assertEquals(first, page(report, 1))
    }
}
