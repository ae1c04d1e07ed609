package com.cytefen.android.activity.sheet.view.card

import com.cytefen.android.R
import com.cytefen.android.metrics.firebase.SaveTrigger
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.model.NO_ROW_ID
import com.cytefen.android.model.ViewModelRowIndex

/**
 * Receives message of success or failure of updating a card from the kanban view.
 *
 * @constructor The controller of the kanban view.
 * @property lane the lane position of the card.
 * @property cardIndex the card position in the lane.
 * @property rowViewModelIndex the row view model index of the card.
 */
internal class UpdateCardCommitListener(private val controller: BoardController,
                               private val lane: Int,
                               private val cardIndex: Int,
                               private val rowViewModelIndex: ViewModelRowIndex) : GridViewModel.CommitEditsListener {
    /**
     * Saves made through this listener are tagged as card edits.
     */
    override fun getSaveTrigger(): SaveTrigger = SaveTrigger.CARD_EDIT

    override fun onSuccess(gridRefreshNeeded: Boolean) {
        // The save's edit ends as the grid's own do, so the editor is free for a refresh.
        controller._gridViewModel.abandonEditsAndExitEditMode()
        // The state machine is updated and the saving marker cleared before redrawing, so the card
        // redraws as no longer saving. Only the card at (lane, cardIndex) is redrawn.
        controller.cardStateMachine.handleRowOperationResponseOk()
        controller.state.savingCardRowId = NO_ROW_ID
        controller.boardView.notifyItemChanged(LaneIndex(lane), cardIndex)
        // The whole grid is reloaded only when the commit reports it is needed.
        if (gridRefreshNeeded) {
            controller._gridViewModel.refreshGrid(controller.owner)
        }
    }

    override fun onRowNotFound() {
        controller._gridViewModel.abandonEditsAndExitEditMode()
        controller.cardStateMachine.handleRowOperationResponseFailure()
        controller.state.savingCardRowId = NO_ROW_ID
        // The message shows the view-model row index as a plain int.
        val message = controller._context.getString(R.string.error_row_not_found, rowViewModelIndex.asInt())
        controller.showError(message)

        // The row was not found, so refresh the whole board rather than a single item.
        controller.boardView.notifyDataSetChanged()
    }

    /**
     * The exception is not inspected. Every failure resets the state and redraws all items.
     */
    override fun onFailure(ex: Throwable) {
        controller._gridViewModel.abandonEditsAndExitEditMode()
        controller.cardStateMachine.handleRowOperationResponseFailure()
        controller.state.savingCardRowId = NO_ROW_ID
        controller.boardView.notifyItemsChanged()
    }
}
