/*
 * Adds registration of GanttActionHandler callbacks to the shared view state machine, plus a
 * Runnable dispatcher interface; unlike the calendar handler, this handler also receives
 * insertRow.
 */
package com.cytefen.android.activity.sheet.statemachine

interface GanttStateMachine : CommonViewStateMachine {

    interface GanttActionHandler {
        fun refresh()
        fun insertRow(aboveSelection: Boolean, rowIndex: Int)
        fun promptForDeleteRow(rowIndex: Int)
        fun deleteRow(rowIndex: Int)
    }

    interface GanttRequestDispatcher {
        fun dispatchRequest(runnable: Runnable)
    }

    fun addActionHandler(handler: GanttActionHandler)
    fun removeActionHandler(handler: GanttActionHandler)
}
