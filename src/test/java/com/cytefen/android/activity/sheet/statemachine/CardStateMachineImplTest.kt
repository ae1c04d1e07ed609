/*
 * Drives CardStateMachineImpl through drag, move, update and delete sequences. The recording
 * action handler collects a string for each request that reaches it, and the tests check those
 * strings and when the machine accepts edits again. The dispatcher runs each request at once, so
 * every call is recorded before the method that caused it returns.
 */
package com.cytefen.android.activity.sheet.statemachine

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardStateMachineImplTest {
    private val calls = mutableListOf<String>()
    private val machine = CardStateMachineImpl(object : CardStateMachine.CardRequestDispatcher {
        override fun dispatchRequest(runnable: Runnable) = runnable.run()
    }).apply {
        addActionHandler(object : CardStateMachine.CardActionHandler {
            override fun refresh() { calls.add("refresh") }
            override fun moveCard(cardId: Long, targetCardIndex: Int, lane: Int, addAboveTargetViewModelIndex: Int) {
                calls.add("move $cardId $lane")
            }
            override fun promptForDeleteCard() { calls.add("prompt") }
            override fun updateCard(cardId: Long, newValue: Boolean, lane: Int, cardIndex: Int, rowViewModelIndex: Int, columnViewModelIndex: Int) {
                calls.add("update $cardId $newValue")
            }
            override fun startDragCard() { calls.add("drag") }
            override fun subtaskCheckboxAdded() { calls.add("checkbox") }
        })
        // Marks the sheet loaded, so each test starts from a machine that accepts edits.
        handleLoadComplete()
    }

    @Test
    fun dragThenMoveIsOneRowOperationThatBlocksEditsUntilItsResult() {
        machine.onStartDragCard()
        // An update sent while the card is being dragged is dropped, and no "update" string is
        // ever recorded.
        machine.onUpdateCard(7, true, 0, 0, 1, 2)
        machine.onDragCardEnd()
        machine.onMoveCard(7, 1, 2, -1)
        // This second move arrives while the first still awaits its result, and it is dropped.
        machine.onMoveCard(8, 1, 2, -1)
        assertFalse(machine.canPerformEditOperation)

        // Only this response ends the row operation and lets edits through again.
        machine.handleRowOperationResponseFailure()

        assertTrue(machine.canPerformEditOperation)
        assertEquals(listOf("drag", "move 7 2"), calls)
    }

    @Test
    fun deleteRunsOnlyAfterThePromptAndHoldsTheMachineUntilAnswered() {
        var deleted = false
        machine.promptForDeleteCard()
        // Once the prompt has been shown, the delete runnable runs at once. The machine then stays
        // in ROW_OPERATION until a response arrives.
        machine.onDeleteCard(3, Runnable { deleted = true })

        assertTrue(deleted)
        assertEquals(ViewStateMachineBase.State.ROW_OPERATION, machine.state)
        machine.onDeleteCard(4, Runnable { calls.add("second delete") })
        // A column operation response releases the machine here. The second delete, made
        // meanwhile, never ran.
        machine.handleColumnOperationResponseOk()

        assertEquals(listOf("prompt"), calls)
        assertTrue(machine.canPerformEditOperation)
    }
}
