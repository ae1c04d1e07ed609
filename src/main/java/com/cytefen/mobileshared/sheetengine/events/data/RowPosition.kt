package com.cytefen.mobileshared.sheetengine.events.data

/**
 * Represents the position of a row inside the grid.
 */
data class RowPosition(
    val rowIndex: Int?,
    val parentRowIndex: Int?,
    val level: Int?
)
