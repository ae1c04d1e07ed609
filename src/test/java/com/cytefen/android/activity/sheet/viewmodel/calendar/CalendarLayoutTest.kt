/*
 * Tests how CalendarLayout packs event bars into rows and how complete shifts their times. Events
 * are built with a grid row index and start and end times. rows() reads back which grid rows
 * landed in each layout row, in order.
 */
package com.cytefen.android.activity.sheet.viewmodel.calendar

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalendarLayoutTest {
    private fun event(gridRow: Int, start: Int, end: Int) =
        CalendarEventBuilder().setRowName("row $gridRow").setGridRowIndex(gridRow).setTimes(start, end).build()

    /**
     * For each layout row, this lists the gridRowIndex of every event in it, in the order the
     * layout holds them.
     */
    private fun CalendarLayout.rows() = (0 until rowCount).map { i -> (0 until getRow(i).size()).map { getRow(i).get(it).gridRowIndex } }

    @Test
    fun overlappingRowsStackWhileTouchingOnesShareALine() {
        val layout = CalendarLayout()
        // Events 0 (0–5) and 1 (5–9) only touch at 5, so they share row 0. Event 2 (3–6) overlaps
        // both and goes to row 1. Event 3 (3–4) overlaps 0–5 and 3–6, so it needs row 2.
        layout.add(event(0, 0, 5), 0)
        layout.add(event(1, 5, 9), 0)
        layout.add(event(2, 3, 6), 0)
        layout.add(event(3, 3, 4), 0)
        assertEquals(listOf(listOf(0, 1), listOf(2), listOf(3)), layout.rows())
    }

    @Test
    fun childGoesBelowItsParentAndCompleteShiftsEveryBar() {
        val layout = CalendarLayout()
        layout.add(event(0, 0, 2), 0)
        layout.add(event(4, 10, 12), 0)
        // Event 5 at 20–22 overlaps nothing in row 0, yet adding it with 5 as the second argument
        // puts it in a row of its own.
        layout.add(event(5, 20, 22), 5)
        assertEquals(listOf(listOf(0, 4), listOf(5)), layout.rows())
        // Passing -10 moves each start by -10: 0, 10 and 20 become -10, 0 and 10.
        layout.complete(-10)
        assertEquals(listOf(-10, 0, 10), listOf(layout.getRow(0).get(0).start, layout.getRow(0).get(1).start, layout.getRow(1).get(0).start))
    }
}
