/*
 * Forwards Gantt row inserts, deletes and delete prompts to every registered action handler
 * through the base's dispatcher, only while the machine is IDLE, and insert and delete then hold
 * it in ROW_OPERATION until a row-operation response returns it to IDLE.
 */
package com.cytefen.android.activity.sheet.statemachine

/**
 * The Gantt view's state machine (the shared core is ViewStateMachineBase).
 */
class GanttStateMachineImpl(dispatcher: GanttStateMachine.GanttRequestDispatcher) :
    ViewStateMachineBase<GanttStateMachine.GanttActionHandler>(dispatcher::dispatchRequest, "ganttStateMachineState"),
    GanttStateMachine {

    override fun addActionHandler(handler: GanttStateMachine.GanttActionHandler) = addHandler(handler)

    override fun removeActionHandler(handler: GanttStateMachine.GanttActionHandler) = removeHandler(handler)

    override fun refresh(handler: GanttStateMachine.GanttActionHandler) = handler.refresh()

    override fun insertRow(aboveSelection: Boolean, rowIndex: Int) {
        if (canPerformEditOperation) {
            request(State.ROW_OPERATION) { it.insertRow(aboveSelection, rowIndex) }
        }
    }

    override fun promptForDeleteRow(rowIndex: Int) {
        if (canPerformEditOperation) {
            // Passing null keeps the state IDLE, so the deleteRow that follows a confirmed prompt
            // still passes the edit check.
            request(null) { it.promptForDeleteRow(rowIndex) }
        }
    }

    override fun deleteRow(rowIndex: Int) {
        if (canPerformEditOperation) {
            request(State.ROW_OPERATION) { it.deleteRow(rowIndex) }
        }
    }
}
