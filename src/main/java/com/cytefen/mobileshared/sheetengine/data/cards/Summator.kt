/*
 * Adds double cell values with Kahan compensation to limit rounding error; other values count as
 * zero.
 */
package com.cytefen.mobileshared.sheetengine.data.cards

import com.cytefen.mobileshared.sheetengine.data.CellValue

internal class Summator : Accumulator {
    var result = 0.0
    var compensation = 0.0

    /**
     * Never stops a calculation early, because sum always returns true.
     */
    override fun applyValue(value: CellValue) = when (value) {
        is CellValue.DoubleValue -> sum(value.value)
        else -> sum(0.0)
    }

    override fun result(): CellValue = CellValue.DoubleValue(result)

    // Compensated (Kahan) summation
    fun sum(value: Double): Boolean {
        val corrected = value - compensation
        val sum = result + corrected
        // Keeps the low-order part lost in the addition, which is subtracted from the next value.
        compensation = sum - result - corrected
        result = sum
        return true
    }
}
