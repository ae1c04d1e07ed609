/*
 * Server row-insert event that carries the new row's position, previous sibling, parent and
 * formats, and checks its position and parent against the sheet through validate.
 */
package com.cytefen.mobileshared.sheetengine.events.data

import com.cytefen.mobileshared.sheetengine.data.Format
import com.cytefen.mobileshared.sheetengine.data.Sheet

/**
 * Event which is sent when a row has been inserted on the server.
 */
data class RowInsertEventData(
    val rowId: Long,
    override val gridId: Long,
    val currentPosition: RowPosition,
    val previousSiblingRowId: Long?,
    val parentRowId: Long?,
    val format: Format?,
    override val timestamp: Long,
    val conditionalFormatting: Format?
) : ServerRowEventData(
    gridId = gridId,
    type = GridEventData.Type.ROW_INSERT,
    timestamp = timestamp
) {
    /**
     * Hands rowId, currentPosition and parentRowId with the sheet to a shared check, which is
     * where an invalid insert is caught.
     */
    override fun validate(sheet: Sheet) {
        validateCurrentPositionAndParentRowId(rowId, currentPosition, parentRowId, sheet)
    }
}
