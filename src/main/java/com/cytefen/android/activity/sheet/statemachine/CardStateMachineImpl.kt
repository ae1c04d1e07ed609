package com.cytefen.android.activity.sheet.statemachine

/**
 * The card view's state machine (the shared core is ViewStateMachineBase). A card drag holds the
 * machine in DRAGGING_CARD until it ends; moving, updating and deleting a card are row operations.
 * Column operations (the subtask checkbox column) hold nothing, so their results only end a row
 * operation the way a row result does.
 */
class CardStateMachineImpl(dispatcher: CardStateMachine.CardRequestDispatcher) :
    ViewStateMachineBase<CardStateMachine.CardActionHandler>(dispatcher::dispatchRequest, "cardStateMachineState"),
    CardStateMachine {

    override fun addActionHandler(handler: CardStateMachine.CardActionHandler) = addHandler(handler)

    override fun removeActionHandler(handler: CardStateMachine.CardActionHandler) = removeHandler(handler)

    override fun refresh(handler: CardStateMachine.CardActionHandler) = handler.refresh()

    override fun handleColumnOperationResponseOk() = handleRowOperationResponseOk()

    override fun handleColumnOperationResponseFailure() = handleRowOperationResponseOk()

    /** Cards are added through the card editor, not through the machine. */
    override fun insertRow(aboveSelection: Boolean, rowIndex: Int) {
    }

    override fun promptForDeleteRow(rowIndex: Int) = promptForDeleteCard()

    override fun deleteRow(rowIndex: Int) {
    }

    override fun promptForDeleteCard() {
        if (canPerformEditOperation) {
            request(null) { it.promptForDeleteCard() }
        }
    }

    override fun onDeleteCard(cardId: Long, onDeleteCardCallback: Runnable) {
        if (canPerformEditOperation) {
            state = State.ROW_OPERATION
            onDeleteCardCallback.run()
        }
    }

    override fun onUpdateCard(cardId: Long, newValue: Boolean, lane: Int, cardIndex: Int, rowViewModelIndex: Int, columnViewModelIndex: Int) {
        if (canPerformEditOperation) {
            request(State.ROW_OPERATION) { it.updateCard(cardId, newValue, lane, cardIndex, rowViewModelIndex, columnViewModelIndex) }
        }
    }

    override fun onStartDragCard() {
        if (canPerformEditOperation) {
            request(State.DRAGGING_CARD) { it.startDragCard() }
        }
    }

    override fun onDragCardEnd() {
        if (state == State.DRAGGING_CARD) {
            state = State.IDLE
        }
    }

    override fun onMoveCard(cardIndex: Long, targetCardIndex: Int, lane: Int, addAboveTargetViewModelIndex: Int) {
        if (canPerformEditOperation) {
            request(State.ROW_OPERATION) { it.moveCard(cardIndex, targetCardIndex, lane, addAboveTargetViewModelIndex) }
        }
    }

    override fun onSubtaskCheckboxAdded() {
        request(null) { it.subtaskCheckboxAdded() }
    }
}
