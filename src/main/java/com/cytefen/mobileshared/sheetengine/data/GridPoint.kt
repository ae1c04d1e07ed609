package com.cytefen.mobileshared.sheetengine.data

/** A cell position in the grid: row index first, then column index. */
data class GridPoint(private val rowIndex: Int, private val columnIndex: Int) {
    val row: Int get() = rowIndex
    val column: Int get() = columnIndex
}
