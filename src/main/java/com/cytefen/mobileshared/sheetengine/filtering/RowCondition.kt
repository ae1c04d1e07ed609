package com.cytefen.mobileshared.sheetengine.filtering

import com.cytefen.mobileshared.sheetengine.data.CellValue

/**
 * A condition on a property of the row rather than on a cell: the evaluator gets the property as
 * a boolean value.
 */
class RowCondition(
    private val rowProperty: RowProperty,
    evaluator: (CalculationContext, CellValue?) -> Boolean
) : BoundCondition(evaluator) {

    enum class RowProperty {
        HAS_ATTACHMENTS,
        HAS_COMMENTS,
        IS_LOCKED,
        IS_ON_CRITICAL_PATH,
        IS_NOT_ON_CRITICAL_PATH
    }

    override fun resolve(context: CalculationContext) {
    }

    override fun evaluate(context: CalculationContext, rowIndex: Int): Boolean {
        val row = context.getRow(rowIndex)
        val value = when (rowProperty) {
            RowProperty.HAS_ATTACHMENTS -> row.attachmentCount > 0
            RowProperty.HAS_COMMENTS -> row.commentThreadCount > 0
            RowProperty.IS_LOCKED -> row.isLocked
            RowProperty.IS_ON_CRITICAL_PATH -> row.inCriticalPath
            RowProperty.IS_NOT_ON_CRITICAL_PATH -> !row.inCriticalPath
        }
        return condition.evaluate(context, CellValue.BooleanValue(value))
    }
}
