package com.cytefen.android.activity.sheet.view.card

import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel

/**
 * Received message of success or failure of adding the subtask checkbox column from the kanban view.
 */
internal class SubtaskCheckboxAddedColumnListener(private val controller: BoardController) : SheetViewModel.ColumnOperationListener {
    /**
     * Progress is ignored, and only the outcome reaches the state machine.
     */
    override fun onShowProgress() {
        // nothing to do
    }

    override fun onClearProgress() {
        // nothing to do
    }

    /**
     * A missing column counts the same as onFailure.
     */
    override fun onColumnNotFound(columnIndex: Int) {
        controller.cardStateMachine.handleColumnOperationResponseFailure()
    }

    override fun onSuccess() {
        controller.cardStateMachine.handleColumnOperationResponseOk()
    }

    override fun onFailure() {
        controller.cardStateMachine.handleColumnOperationResponseFailure()
    }

}
