/*
 * Checks how HistoryStack walks undo and redo, how its limit evicts old entries through the
 * cleanup callback, and how angles round to an axis.
 */
package com.cytefen.android.photo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HistoryStackTest {

    @Test
    fun undoRedoWalkTheHistoryAndANewCommitDropsTheRedoBranch() {
        val stack = HistoryStack<String>()
        stack.commit("a")
        stack.commit("b")
        stack.commit("c")
        stack.undo()
        stack.undo()
        // After three commits and two undos, the first commit is current and cannot be undone.
        assertEquals("a", stack.current())
        assertFalse(stack.canUndo())
        stack.redo()
        assertEquals("b", stack.current())
        // A commit made after an undo drops the redo branch ("c").
        stack.commit("d")
        assertFalse(stack.canRedo())
        stack.undo()
        assertEquals("b", stack.current())
    }

    @Test
    fun theOldestUndoEntryIsEvictedAndCleanedUpPastTheLimit() {
        val cleaned = mutableListOf<Int>()
        // With limit 2, committing 1 to 4 hands only 1 to the callback. Two undos then reach 2,
        // and no further undo is possible.
        val stack = HistoryStack<Int>(2) { cleaned.add(it) }
        (1..4).forEach { stack.commit(it) }
        assertEquals(listOf(1), cleaned)
        stack.undo()
        stack.undo()
        assertEquals(2, stack.current())
        assertFalse(stack.canUndo())
        // clear() hands the entries still held, 3 and 4, to the callback.
        stack.clear()
        assertTrue(cleaned.containsAll(listOf(3, 4)))
    }

    @Test
    fun rotationRoundsToTheClosestAxis() {
        // 80 rounds to 90 and 44 to 0; -90 wraps to 270, and 360 to 0.
        assertEquals(90, 80.roundAngleToClosestAxis())
        assertEquals(0, 44.roundAngleToClosestAxis())
        assertEquals(270, (-90).roundAngleToClosestAxis())
        assertEquals(0, 360.roundAngleToClosestAxis())
    }
}
