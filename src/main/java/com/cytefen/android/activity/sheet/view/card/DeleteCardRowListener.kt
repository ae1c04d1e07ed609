package com.cytefen.android.activity.sheet.view.card

import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel

/**
 * Received message of success or failure of deleting a row from the kanban view.
 */
internal class DeleteCardRowListener(private val controller: BoardController) : SheetViewModel.RowOperationListener {
    /**
     * Progress is not tracked for deletes, so the saving card marker is left unchanged.
     */
    override fun onShowProgress(rowCount: Int) {
        // nothing to do
    }

    override fun onClearProgress() {
        // nothing to do
    }

    /**
     * A missing row is reported to the state machine as a plain failure, and no message is shown.
     */
    override fun onRowNotFound(rowIdx: Int) {
        controller.cardStateMachine.handleRowOperationResponseFailure()
    }

    override fun onSuccess() {
        controller.cardStateMachine.handleRowOperationResponseOk()
    }

    override fun onFailure() {
        controller.cardStateMachine.handleRowOperationResponseFailure()
    }

}
