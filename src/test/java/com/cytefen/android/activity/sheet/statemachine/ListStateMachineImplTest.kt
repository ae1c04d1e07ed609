/*
 * Checks how ListStateMachineImpl gates row edits. The dispatcher queues requests, and they run
 * only when runDispatched is called, so a test can issue several edits before any of them runs.
 * The recording handler turns each call into a string, and comparing that list shows which
 * requests ran and which were dropped. The last test checks what survives a save and restore.
 */
package com.cytefen.android.activity.sheet.statemachine

import android.app.Application
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListStateMachineImplTest {
    private val calls = mutableListOf<String>()
    private val pending = mutableListOf<Runnable>()
    private val machine = ListStateMachineImpl(object : ListStateMachine.ListRequestDispatcher {
        override fun dispatchRequest(runnable: Runnable) {
            pending.add(runnable)
        }
    }).apply {
        addActionHandler(object : ListStateMachine.ListActionHandler {
            override fun refresh() { calls.add("refresh") }
            override fun appendNewRow() { calls.add("append") }
            override fun cutRow(cutRowIndex: Int) { calls.add("cut $cutRowIndex") }
            override fun cancelCutRow() { calls.add("cancelCut") }
            override fun pasteBeforeRow(insertAboveRowIndex: Int) { calls.add("paste $insertAboveRowIndex") }
            override fun promptForDeleteRow(rowIndex: Int) { calls.add("prompt $rowIndex") }
            override fun insertRow(aboveSelection: Boolean, rowIndex: Int) { calls.add("insert $aboveSelection $rowIndex") }
            override fun deleteRow(rowIndex: Int) { calls.add("delete $rowIndex") }
            override fun indentRow(rowIndex: Int, isIndenting: Boolean) { calls.add("indent $rowIndex $isIndenting") }
        })
    }

    private fun runDispatched() {
        // Copies and clears the queue before running it, so a runnable that dispatches again adds
        // to a fresh queue rather than the list being iterated.
        pending.toList().also { pending.clear() }.forEach { it.run() }
    }

    @Test
    fun rowOperationsRunOneAtATimeAfterTheSheetLoaded() {
        machine.insertRow(true, 3)
        runDispatched()
        // Before handleLoadComplete the insert never runs, even after the queue is drained.
        assertEquals("nothing is edited before the load completes", emptyList<String>(), calls)

        machine.handleLoadComplete()
        assertTrue(machine.canPerformEditOperation)
        machine.insertRow(false, 3)
        // This delete and the refresh are made while the insert is in flight. They are dropped,
        // not deferred: the later list holds only one "delete 4".
        machine.deleteRow(4)
        machine.refresh()
        runDispatched()
        assertEquals(listOf("insert false 3"), calls)
        assertFalse(machine.canPerformEditOperation)

        machine.handleRowOperationResponseFailure()
        machine.deleteRow(4)
        runDispatched()
        assertEquals(listOf("insert false 3", "delete 4"), calls)
    }

    @Test
    fun aCutRowIsPastedOrCancelledBeforeAnyOtherEdit() {
        machine.handleLoadComplete()
        // A paste with no cut row is ignored. In CUT_ROW the indent is ignored as well, and only
        // the paste follows the cut.
        machine.onPasteBeforeRow(1)
        machine.onCutRow(5)
        machine.onIndentRow(2, true)
        machine.onPasteBeforeRow(1)
        runDispatched()
        assertEquals(listOf("cut 5", "paste 1"), calls)

        // The paste is a row operation, and its OK response frees the machine for the next cut.
        machine.handleRowOperationResponseOk()
        machine.onCutRow(6)
        machine.cancelCutRow()
        machine.appendNewRow()
        runDispatched()
        assertEquals(listOf("cut 5", "paste 1", "cut 6", "cancelCut", "append"), calls)
    }

    @Test
    fun aRestoredMachineKeepsItsCutRowButNotAPendingOperation() {
        machine.handleLoadComplete()
        machine.onCutRow(5)
        val cutState = Bundle().also { machine.onSaveInstanceState(it) }
        machine.onPasteBeforeRow(2)
        // Saved while the paste awaits its response.
        val busyState = Bundle().also { machine.onSaveInstanceState(it) }

        val restored = ListStateMachineImpl(object : ListStateMachine.ListRequestDispatcher {
            override fun dispatchRequest(runnable: Runnable) = runnable.run()
        })
        restored.onRestoreInstanceState(cutState)
        assertEquals(ViewStateMachineBase.State.CUT_ROW, restored.state)
        // Restoring the busy state over the cut one leaves a machine that accepts edits, so the
        // pending operation is not carried over.
        restored.onRestoreInstanceState(busyState)
        assertTrue(restored.canPerformEditOperation)
    }
}
