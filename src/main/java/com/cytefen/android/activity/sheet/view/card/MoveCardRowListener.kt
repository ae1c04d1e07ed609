/*
 * Reports the result of a card row move to the card state machine. It also marks the moved card as
 * saving in controller.state, from onShowProgress until onClearProgress.
 */
package com.cytefen.android.activity.sheet.view.card

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel
import com.cytefen.android.model.NO_ROW_ID
import com.cytefen.android.model.RowId

/**
 * Receives message of success or failure of moving a row from the kanban view.
 *
 * @constructor The controller of the kanban view.
 */
internal class MoveCardRowListener(private val controller: BoardController, private val cardId: RowId) : SheetViewModel.RowOperationListener {
    override fun onSuccess() {
        controller.cardStateMachine.handleRowOperationResponseOk()
    }

    override fun onFailure() {
        controller.cardStateMachine.handleRowOperationResponseFailure()
    }

    override fun onShowProgress(rowCount: Int) {
        // rowCount is ignored, since only the one moved card is marked as saving.
        controller.state.savingCardRowId = cardId
    }

    override fun onClearProgress() {
        controller.state.savingCardRowId = NO_ROW_ID
    }

    override fun onRowNotFound(rowIdx: Int) {
        // Shows an alert whose callback refreshes the view model, and reports the failure right
        // away.
        val message = controller.owner.getString(R.string.error_row_not_found, rowIdx)
        controller.owner.errorAlert(message) { controller.refreshViewModel() }
        controller.cardStateMachine.handleRowOperationResponseFailure()
    }
}
