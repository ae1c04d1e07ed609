/*
 * Wraps a predicate over the context and a possibly null cell value, and forwards each call to it
 * unchanged.
 */
package com.cytefen.mobileshared.sheetengine.filtering

import com.cytefen.mobileshared.sheetengine.data.CellValue

class Condition(private val evaluator: (CalculationContext, CellValue?) -> Boolean) {
    fun evaluate(context: CalculationContext, value: CellValue?): Boolean {
        return evaluator.invoke(context, value)
    }
}
