/*
 * Folds cell values one at a time into a single result value.
 */
package com.cytefen.mobileshared.sheetengine.data.cards

import com.cytefen.mobileshared.sheetengine.data.CellValue

internal interface Accumulator {
    fun applyValue(value: CellValue): Boolean
    fun result(): CellValue
}
