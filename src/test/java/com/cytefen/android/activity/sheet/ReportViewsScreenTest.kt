package com.cytefen.android.activity.sheet

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.allViews
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.ListController
import com.cytefen.android.activity.sheet.view.ReportNavigationView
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
 * At the start's size with native graphics: the report "All tasks", with 330 rows added to "Project plan" (336
 * rows, two pages of 300), in each of the List, Gantt and Calendar views that its View menu offers. Its columns (Task,
 * Status, Sheet name) hold no dates, so it offers List alone: Gantt and Calendar need date columns. Each view shows the
 * page buttons, with their icons, inside the window below its "Page 1 of 2"; next, tapped there, shows page 2's rows (301
 * on) alone, and previous page 1's again. Each screen is saved as a PNG in target/.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Cytefen::class, qualifiers = "w411dp-h891dp")
class ReportViewsScreenTest {
    private val server = StubServer().start(0)
    private lateinit var home: Activity

    @Before
    fun signIn() {
        AppStart.pointAt(server.port())
        home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    /** The user taps the View button on the report's toolbar; the words of the menu that opens, or, with [pick], taps it. */
    private fun viewMenu(report: GridActivity, pick: String? = null): View? {
        AppStart.tapOnScreen(report.findViewById(R.id.menu_view_mode))
        assertTrue(AppStart.idleUntil { shadowOf(report.application).latestPopupWindow?.isShowing == true })
        val menu = shadowOf(report.application).latestPopupWindow
        if (pick == null) return menu.contentView
        AppStart.tapOnScreen(menu.contentView.findShownText(pick)!!)
        return null
    }

    @Test
    fun eachViewThatTheReportOffersShowsThePageButtonsInsideTheWindowAndNextShowsPage2() {
        addRowsToProjectPlan(server.port(), 330)
        val report = openSheet(home, "All tasks")
        val menu = viewMenu(report)!!
        assertEquals(listOf("List"), listOf("List", "Gantt", "Calendar").filter { menu.findShownText(it) != null })
        shadowOf(report.application).latestPopupWindow.dismiss()
        viewMenu(report, "List")
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { report.viewControllerSwitcher.activeController is ListController })
        var navigation: ReportNavigationView? = null
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) {
            navigation = report.window.decorView.allViews.filterIsInstance<ReportNavigationView>().singleOrNull { it.isShown }
            "Page 1 of 2" in AppStart.screenTexts(report) && navigation?.nextEnabled == true
        })
        val previous = navigation!!.leftNavigationButton as ImageButton
        val next = navigation!!.rightNavigationButton as ImageButton
        val page = report.window.decorView.allViews.filterIsInstance<TextView>().first { it.isShown && it.text.toString() == "Page 1 of 2" }
        AppStart.savePng(report, File("target/screens/report-List-page1.png"))
        assertTrue("the page message lies inside the window", AppStart.insideWindow(page))
        for (button in listOf(previous, next)) {
            shownAsAButton(button)
            assertFalse("the page message lies over a button", Rect.intersects(AppStart.placeInWindow(page), AppStart.placeInWindow(button)))
        }
        assertFalse(previous.isEnabled)
        AppStart.tapOnScreen(next)
        // Page 2 holds the rows after 300 alone: Task 297 to Task 330, then the two rows of "Field inspections".
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { report.columnTexts(1).firstOrNull() == "Task 297" && previous.isEnabled })
        assertEquals((297..330).map { "Task $it" } + listOf("North gate", "Pump house"), report.columnTexts(1).filter { it.isNotEmpty() })
        assertFalse(next.isEnabled)
        // The list shows them from row 301 on.
        val rows = report.findViewById<ListView>(R.id.item_list)
        val first = { rows.getChildAt(0)?.let { it.findViewById<TextView>(R.id.text_line_number).text.toString() + " " + it.findViewById<TextView>(R.id.text_line_text).text } }
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { first() == "301 Task 297" })
        AppStart.savePng(report, File("target/screens/report-List-page2.png"))
        AppStart.tapOnScreen(previous)
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { report.columnTexts(1).firstOrNull() == "Plan kickoff" })
    }
}
