package com.cytefen.mobileshared.sheetengine.events.data

import com.cytefen.mobileshared.sheetengine.data.Format
import com.cytefen.mobileshared.sheetengine.data.Sheet

/**
 * Represents a row update with the following properties:
 * @param rowId row id
 * @param gridId grid id
 * @param locked true if row is locked
 * @param currentPosition position of row after event is processed. Checked against the sheet when not null.
 * @param previousPosition position of row before event is processed.
 * @param previousSiblingRowId previous sibling row id.
 * @param parentRowId id of the parent row. Checked against the sheet when not null.
 * @param format format of row as of event processed.
 * @param timestamp timestamp of event
 * @param conditionalFormatting conditional formatting of the row.
 */
public data class RowUpdateEventData(
    val rowId: Long,
    override val gridId: Long,
    val locked: Boolean?,
    val currentPosition: RowPosition?,
    val previousPosition: RowPosition?,
    val previousSiblingRowId: Long?,
    val parentRowId: Long?,
    val format: Format?,
    override val timestamp: Long,
    val conditionalFormatting: Format?
) : ServerRowEventData(gridId, timestamp, Type.ROW_UPDATE) {
    /**
     * Throws IllegalStateException if the row is missing from the sheet, or if a non-null
     * currentPosition or parentRowId disagrees with it. When both are null, only the row's
     * presence is checked.
     */
    override fun validate(sheet: Sheet) {
        validateCurrentPositionAndParentRowId(rowId, currentPosition, parentRowId, sheet)
    }
}
