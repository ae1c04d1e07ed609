/*
 * Holds one named filter's conditions and combines their per-row results by its conjunction.
 * resolve must run before eval so column conditions know their indexes.
 */
package com.cytefen.mobileshared.sheetengine.filtering

class Filter(
    private val name: String,
    private val conjunction: FilterConjunction,
    internal val showParents: Boolean,
    conditions: List<BoundCondition>
) {
    private val conditions = conditions

    internal fun resolve(context: CalculationContext) {
        conditions.forEach { it.resolve(context) }
    }

    internal fun eval(context: CalculationContext, rowIndex: Int): Boolean {
        // With no conditions, AND accepts every row and OR rejects every row.
        return when (conjunction) {
            FilterConjunction.AND_CONJUNCTION -> conditions.all { it.evaluate(context, rowIndex) }
            FilterConjunction.OR_CONJUNCTION -> conditions.any { it.evaluate(context, rowIndex) }
        }
    }
}
