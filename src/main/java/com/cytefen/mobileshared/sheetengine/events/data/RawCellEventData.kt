/*
 * Server cell-update event with its type fixed to CELL_UPDATE and flagged as one that a report can
 * handle.
 */
package com.cytefen.mobileshared.sheetengine.events.data

import com.cytefen.mobileshared.sheetengine.data.Format

data class RawCellEventData(
    val rowId: Long,
    val columnId: Long,
    override val gridId: Long,
    val cellValue: Map<*, *>,
    override val timestamp: Long,
    val conditionalFormatting: Format?
) : ServerGridEventData(
    gridId = gridId,
    canBeHandledByReport = true,
    type = GridEventData.Type.CELL_UPDATE,
    timestamp = timestamp
)
