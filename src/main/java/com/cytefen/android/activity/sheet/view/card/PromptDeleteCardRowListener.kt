package com.cytefen.android.activity.sheet.view.card

import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel

/**
 * Received message of success or failure of prompting for deleting a row from the kanban view.
 */
class PromptDeleteCardRowListener(private val controller: BoardController) : SheetViewModel.RowOperationListener {
    /**
     * Progress callbacks are ignored and the saving card marker is never touched.
     */
    override fun onShowProgress(rowCount: Int) {
        // nothing to do
    }

    override fun onClearProgress() {
        // nothing to do
    }

    /**
     * A missing row counts as an ordinary failure, with no message shown.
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
