/*
 * Extends the shared view state machine with card operations: callers report events through the
 * on* methods and the column response calls, and registered CardActionHandler instances receive
 * the matching refresh, move, update, delete-prompt, drag-start and subtask callbacks.
 */
package com.cytefen.android.activity.sheet.statemachine

interface CardStateMachine : CommonViewStateMachine {

    interface CardActionHandler {
        fun refresh()
        fun moveCard(cardId: Long, targetCardIndex: Int, lane: Int, addAboveTargetViewModelIndex: Int)
        fun promptForDeleteCard()
        fun updateCard(cardId: Long, newValue: Boolean, lane: Int, cardIndex: Int, rowViewModelIndex: Int, columnViewModelIndex: Int)
        fun startDragCard()
        fun subtaskCheckboxAdded()
    }

    interface CardRequestDispatcher {
        fun dispatchRequest(runnable: Runnable)
    }

    fun addActionHandler(handler: CardActionHandler)
    fun removeActionHandler(handler: CardActionHandler)

    fun handleColumnOperationResponseFailure()
    fun handleColumnOperationResponseOk()
    fun promptForDeleteCard()
    /**
     * Takes a Runnable along with the card id, while the handler interface has no delete call
     * other than the prompt.
     */
    fun onDeleteCard(cardId: Long, onDeleteCardCallback: Runnable)
    fun onUpdateCard(cardId: Long, newValue: Boolean, lane: Int, cardIndex: Int, rowViewModelIndex: Int, columnViewModelIndex: Int)
    fun onStartDragCard()
    fun onDragCardEnd()
    fun onMoveCard(cardIndex: Long, targetCardIndex: Int, lane: Int, addAboveTargetViewModelIndex: Int)
    fun onSubtaskCheckboxAdded()
}
