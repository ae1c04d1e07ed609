/*
 * Checks whether a value lies between two bounds by asking a LogicalComparator, built from the
 * given semantics and context, for one comparison against each end; the boundary kinds choose the
 * inclusive or the strict form.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.filtering.CalculationContext
import com.cytefen.mobileshared.sheetengine.util.LogicalComparator

/** The values between [start] and [end], each end included or not as the check asks. */
internal class CellValueRange(val start: CellValue?, val end: CellValue?) {

    enum class Boundary {
        INCLUSIVE,
        EXCLUSIVE
    }

    fun contains(
        context: CalculationContext,
        value: CellValue?,
        startBoundary: Boundary,
        endBoundary: Boundary,
        semantics: LogicalComparator.ComparisonSemantics
    ): Boolean {
        val comparator = LogicalComparator(semantics, context)
        val afterStart = if (startBoundary == Boundary.INCLUSIVE) comparator.greaterOrEqual(value, start) else comparator.greater(value, start)
        val beforeEnd = if (endBoundary == Boundary.INCLUSIVE) comparator.lessOrEqual(value, end) else comparator.less(value, end)
        // Both tests must hold. For example, with an INCLUSIVE start and an EXCLUSIVE end, the
        // range 1 to 5 holds 1 but not 5.
        return afterStart && beforeEnd
    }
}
