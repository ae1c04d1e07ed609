/*
 * Pairs a cell predicate with a target; subclasses bind that target in resolve and then test it
 * for each row in evaluate.
 */
package com.cytefen.mobileshared.sheetengine.filtering

import com.cytefen.mobileshared.sheetengine.data.CellValue

abstract class BoundCondition(evaluator: (CalculationContext, CellValue?) -> Boolean) {
    val condition = Condition(evaluator)
    abstract fun resolve(context: CalculationContext)
    abstract fun evaluate(context: CalculationContext, rowIndex: Int): Boolean
}
