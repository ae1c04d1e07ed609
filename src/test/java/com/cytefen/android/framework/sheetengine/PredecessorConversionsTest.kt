/*
 * Converts one ProjectPredecessor with toCPPPredecessor and back with toKMMPredecessor, comparing
 * index, id, type, lag and flags on each side. It then sends every DependencyType to the native
 * type and back, so each mapping is checked both ways.
 */
package com.cytefen.android.framework.sheetengine

import com.cytefen.mobileshared.sheetengine.data.Duration
import com.cytefen.mobileshared.sheetengine.data.ProjectPredecessor
import com.cytefen.smsheet.Value
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Gantt predecessors cross between the Kotlin engine and the native engine's values (formatting, editing):
 * the type, the lag and the flags survive the trip.
 */
class PredecessorConversionsTest {
    @Test
    fun aPredecessorKeepsItsTypeLagAndFlagsBothWays() {
        // Row index 4 and row id 1004, with a lag of 2 days and 3 hours that is elapsed, as the
        // assertions below read it back.
        val predecessor = ProjectPredecessor(4, 1004L, Duration(true, 0.0, 2.0, 3.0, 0.0, 0.0, 0.0, true),
            ProjectPredecessor.DependencyType.START_TO_FINISH, negative = true, invalid = false, inCriticalPath = true)

        val cpp = predecessor.toCPPPredecessor()
        assertEquals(Value.Predecessor.Type.StartToFinish, cpp.type)
        // isElapsed follows the lag's elapsed flag; isNegative and isOnCriticalPath follow the
        // named arguments.
        assertEquals(listOf(4, 2.0, 3.0, true, true, true), listOf(cpp.rowIdx, cpp.days, cpp.hours, cpp.isNegative, cpp.isElapsed, cpp.isOnCriticalPath))

        val back = cpp.toKMMPredecessor()
        assertEquals(listOf(4, 1004L, ProjectPredecessor.DependencyType.START_TO_FINISH, true, true),
            listOf(back.rowIndex, back.rowId, back.type, back.negative, back.inCriticalPath))
        assertEquals(listOf(2.0, 3.0, true), listOf(back.lag.days, back.lag.hours, back.lag.elapsed))
        // Every other field of the Value.Predecessor is zero or false, so only the type can
        // differ. The list equals values() only if no two types collapse into one.
        assertEquals(ProjectPredecessor.DependencyType.values().toList(),
            ProjectPredecessor.DependencyType.values().map { it.toCPPPredecessorType() }
                .map { type -> Value.Predecessor(0, 0, type, false, 0.0, 0.0, 0.0, 0.0, 0.0, 0, false, false, false).toKMMPredecessor().type })
    }
}
