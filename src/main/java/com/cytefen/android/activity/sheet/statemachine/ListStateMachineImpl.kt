package com.cytefen.android.activity.sheet.statemachine

import android.os.Bundle

/**
 * The list view's state machine. One row operation runs at a time: while it, a refresh or a load is
 * pending, edit requests are dropped. A cut row waits in CUT_ROW until it is pasted or cancelled,
 * and that state alone survives a save and restore. Requests reach the action handlers through the
 * dispatcher.
 */
class ListStateMachineImpl(private val dispatcher: ListStateMachine.ListRequestDispatcher) : ListStateMachine {

    enum class State { NOT_LOADED, IDLE, REFRESHING, ROW_OPERATION, CUT_ROW }

    var state = State.NOT_LOADED
        private set
    private var cutRowIndex = -1
    private val actionHandlers = LinkedHashSet<ListStateMachine.ListActionHandler>()

    override val canPerformEditOperation: Boolean
        get() = state == State.IDLE

    override fun addActionHandler(handler: ListStateMachine.ListActionHandler) {
        actionHandlers.add(handler)
    }

    override fun removeActionHandler(handler: ListStateMachine.ListActionHandler) {
        actionHandlers.remove(handler)
    }

    private fun request(next: State?, action: (ListStateMachine.ListActionHandler) -> Unit) {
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

    override fun appendNewRow() {
        if (canPerformEditOperation) {
            request(State.ROW_OPERATION) { it.appendNewRow() }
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

    override fun onIndentRow(rowIndex: Int, isIndenting: Boolean) {
        if (canPerformEditOperation) {
            request(State.ROW_OPERATION) { it.indentRow(rowIndex, isIndenting) }
        }
    }

    override fun onCutRow(cutRowIndex: Int) {
        if (canPerformEditOperation) {
            this.cutRowIndex = cutRowIndex
            request(State.CUT_ROW) { it.cutRow(cutRowIndex) }
        }
    }

    override fun onPasteBeforeRow(insertAboveRowIndex: Int) {
        if (state == State.CUT_ROW) {
            cutRowIndex = -1
            request(State.ROW_OPERATION) { it.pasteBeforeRow(insertAboveRowIndex) }
        }
    }

    override fun cancelCutRow() {
        if (state == State.CUT_ROW) {
            cutRowIndex = -1
            request(State.IDLE) { it.cancelCutRow() }
        }
    }

    /**
     * A tap on a row picks the paste target while a row is cut; the controller shows the paste
     * choices for it, so the machine stays where it is.
     */
    override fun tapRow() {
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putString(KEY_STATE, state.name)
        savedInstanceState.putInt(KEY_CUT_ROW_INDEX, cutRowIndex)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        val saved = savedInstanceState.getString(KEY_STATE) ?: return
        cutRowIndex = savedInstanceState.getInt(KEY_CUT_ROW_INDEX, -1)
        // A pending refresh or row operation does not outlive the activity; a cut row does.
        state = when (State.valueOf(saved)) {
            State.CUT_ROW -> State.CUT_ROW
            State.NOT_LOADED -> State.NOT_LOADED
            else -> State.IDLE
        }
    }

    private companion object {
        const val KEY_STATE = "listStateMachineState"
        const val KEY_CUT_ROW_INDEX = "listStateMachineCutRowIndex"
    }
}
