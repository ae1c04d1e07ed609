package com.cytefen.mobileshared.sheetengine.events.data

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.Format
import com.cytefen.mobileshared.sheetengine.data.Hyperlink

/**
 * Contains the cell update values: cell value, formula, hyperlink.
 */
data class CellUpdateData(
    val cellValue: CellValue? = null,
    val hyperlink: Hyperlink? = null,
    val formula: String? = null,
    val format: Format? = null
)
