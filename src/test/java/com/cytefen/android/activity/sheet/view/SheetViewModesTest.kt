package com.cytefen.android.activity.sheet.view

import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.activity.sheet.view.calendar.CalendarController
import com.cytefen.android.activity.sheet.view.gantt.GanttController
import com.cytefen.android.activity.sheet.viewmodel.gantt.TrueTask
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The sheet's other views (SHEET-2, 6, 7): the signed-in app opens "Project plan" and switches it,
 * through the view-mode menu, to Gantt and calendar view.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class SheetViewModesTest {
    private lateinit var server: StubServer
    private lateinit var grid: GridActivity

    @Before
    fun openProjectPlan() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        grid = openSheet(AppStart.signIn(EMAIL, PASSWORD))
    }

    @After
    fun stop() {
        server.stop()
        AppStart.reset()
    }

    private inline fun <reified T> switchTo(menuItem: Int): T {
        shadowOf(grid).clickMenuItem(menuItem)
        AppStart.idleUntil(5_000) { grid.viewControllerSwitcher.activeController is T }
        return grid.viewControllerSwitcher.activeController as T
    }

    @Test
    fun ganttAndCalendarShowTheDatedRows() {
        switchTo<GanttController>(R.id.menu_view_mode_gantt)
        val data = grid.m_viewModel.currentData!!
        val tasks = (0 until data.gridRowCount).map { data.getGridRow(it) }.filter { it.task is TrueTask }.map { it.id }
        assertEquals(listOf(12001L, 12003L), tasks)

        switchTo<CalendarController>(R.id.menu_view_mode_calendar)
        val layout = grid.m_viewModel.currentData!!.calendarLayout
        val events = (0 until layout.rowCount).flatMap { r -> (0 until layout.getRow(r).size()).map { layout.getRow(r).get(it).gridRowIndex } }
        // 12001 has a subtask: a summary row, which the calendar leaves out.
        assertEquals(setOf(12003L), events.map { grid.m_viewModel.currentData!!.getGridRow(it).id }.toSet())
    }

    private companion object {
        const val EMAIL = "casey.lane@example.test"
        const val PASSWORD = "stub-Pass-2026"
    }
}
