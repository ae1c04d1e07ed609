package com.cytefen.android.activity.sheet.statemachine

import android.os.Bundle

/**
 * The Gantt view's state machine. One row operation runs at a time: while it, a refresh or a load
 * is pending, edit requests are dropped. Requests reach the action handlers through the dispatcher.
 */
class GanttStateMachineImpl(private val dispatcher: GanttStateMachine.GanttRequestDispatcher) : GanttStateMachine {

    enum class State { NOT_LOADED, IDLE, REFRESHING, ROW_OPERATION }

    var state = State.NOT_LOADED
        private set
    private val actionHandlers = LinkedHashSet<GanttStateMachine.GanttActionHandler>()

    override val canPerformEditOperation: Boolean
        get() = state == State.IDLE

    override fun addActionHandler(handler: GanttStateMachine.GanttActionHandler) {
        actionHandlers.add(handler)
    }

    override fun removeActionHandler(handler: GanttStateMachine.GanttActionHandler) {
        actionHandlers.remove(handler)
    }

    private fun request(next: State?, action: (GanttStateMachine.GanttActionHandler) -> Unit) {
        if (next != null) {
            state = next
        }
        dispatcher.dispatchRequest(Runnable { actionHandlers.toList().forEach(action) })
    }

    override fun handleLoadComplete() {
        if (state == State.NOT_LOADED) {
            state = State.IDLE
        }
    }

    override fun handleRefreshResponseOk() {
        if (state == State.REFRESHING) {
            state = State.IDLE
        }
    }

    override fun handleRefreshResponseFailure() = handleRefreshResponseOk()

    override fun handleRowOperationResponseOk() {
        if (state == State.ROW_OPERATION) {
            state = State.IDLE
        }
    }

    override fun handleRowOperationResponseFailure() = handleRowOperationResponseOk()

    override fun refresh() {
        if (state == State.IDLE || state == State.NOT_LOADED) {
            request(State.REFRESHING) { it.refresh() }
        }
    }

    override fun insertRow(aboveSelection: Boolean, rowIndex: Int) {
        if (canPerformEditOperation) {
            request(State.ROW_OPERATION) { it.insertRow(aboveSelection, rowIndex) }
        }
    }

    override fun promptForDeleteRow(rowIndex: Int) {
        if (canPerformEditOperation) {
            request(null) { it.promptForDeleteRow(rowIndex) }
        }
    }

    override fun deleteRow(rowIndex: Int) {
        if (canPerformEditOperation) {
            request(State.ROW_OPERATION) { it.deleteRow(rowIndex) }
        }
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putString(KEY_STATE, state.name)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        val saved = savedInstanceState.getString(KEY_STATE) ?: return
        // A pending refresh or row operation does not outlive the activity.
        state = if (saved == State.NOT_LOADED.name) State.NOT_LOADED else State.IDLE
    }

    private companion object {
        const val KEY_STATE = "ganttStateMachineState"
    }
}
