package com.cytefen.android.activity.sheet.statemachine

import android.os.Bundle

/**
 * The list view's state machine (the shared core is ViewStateMachineBase). A cut row waits in
 * CUT_ROW until it is pasted or cancelled, and that state alone survives a save and restore.
 */
class ListStateMachineImpl(dispatcher: ListStateMachine.ListRequestDispatcher) :
    ViewStateMachineBase<ListStateMachine.ListActionHandler>(dispatcher::dispatchRequest, "listStateMachineState"),
    ListStateMachine {

    private var cutRowIndex = -1

    override fun addActionHandler(handler: ListStateMachine.ListActionHandler) = addHandler(handler)

    override fun removeActionHandler(handler: ListStateMachine.ListActionHandler) = removeHandler(handler)

    override fun refresh(handler: ListStateMachine.ListActionHandler) = handler.refresh()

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
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putInt(KEY_CUT_ROW_INDEX, cutRowIndex)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        cutRowIndex = savedInstanceState.getInt(KEY_CUT_ROW_INDEX, -1)
    }

    override fun restoredState(saved: State): State = if (saved == State.CUT_ROW) saved else super.restoredState(saved)

    private companion object {
        const val KEY_CUT_ROW_INDEX = "listStateMachineCutRowIndex"
    }
}
