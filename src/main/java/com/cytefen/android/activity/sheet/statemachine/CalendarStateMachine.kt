/*
 * Adds registration of CalendarActionHandler callbacks for refresh and row deletion to the shared
 * view state machine, plus a dispatcher interface that takes a Runnable.
 */
package com.cytefen.android.activity.sheet.statemachine

interface CalendarStateMachine : CommonViewStateMachine {

    interface CalendarActionHandler {
        fun refresh()
        fun promptForDeleteRow(rowIndex: Int)
        fun deleteRow(rowIndex: Int)
    }

    interface CalendarRequestDispatcher {
        fun dispatchRequest(runnable: Runnable)
    }

    fun addActionHandler(handler: CalendarActionHandler)
    fun removeActionHandler(handler: CalendarActionHandler)
}
