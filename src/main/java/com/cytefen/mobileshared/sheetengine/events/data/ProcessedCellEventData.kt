package com.cytefen.mobileshared.sheetengine.events.data

/**
 * Contains the processed cell update info to apply: row, column, value, formatting, etc.
 */
data class ProcessedCellEventData(
    override val gridId: Long,
    val rowId: Long,
    val columnId: Long,
    val cellUpdateData: CellUpdateData?,
    val timestamp: Long
) : ProcessedEventData(gridId, true, GridEventData.Type.CELL_UPDATE)
