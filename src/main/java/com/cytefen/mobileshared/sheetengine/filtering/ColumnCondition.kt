/*
 * Binds a predicate to one column by id. resolve caches the column's index from the context, and
 * evaluate reads the filter value at that row and cached index before running the predicate.
 */
package com.cytefen.mobileshared.sheetengine.filtering

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.GridPoint

class ColumnCondition(
    private val columnId: Long,
    evaluator: (CalculationContext, CellValue?) -> Boolean
) : BoundCondition(evaluator) {
    private var columnIndex: Int? = null

    override fun resolve(context: CalculationContext) {
        columnIndex = context.findColumnById(columnId)
    }

    /**
     * If resolve was never called, or found no column, columnIndex stays null and every row
     * passes.
     */
    override fun evaluate(context: CalculationContext, rowIndex: Int): Boolean {
        return columnIndex?.let { resolvedIndex ->
            val value = context.getFilterValue(GridPoint(rowIndex, resolvedIndex))
            condition.evaluate(context, value)
        } ?: true // If we can't find the column, don't filter out anything.
    }
}
