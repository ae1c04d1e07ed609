package com.cytefen.android.activity.sheet.view

import com.cytefen.android.activity.sheet.viewmodel.ActionRow
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.smsheet.AccessLevel

/**
 * @returns the row flags for row [rowIdx]
 */
@Suppress("MagicNumber")
fun SheetViewModel.SheetData.getRowFlags(rowIdx: Int): Int {
    val currentRow = getRow(rowIdx)
    val predecessor = getRow(rowIdx - 1)
    val editable = isEditable
    val readOnly = isReadOnly
    val moveContext = moveContext
    return getRowOperationalFlags(rowIdx, currentRow, predecessor, editable, readOnly, moveContext)
}

/**
 * @returns the row flags for row [rowIndex]
 */
@Suppress("MagicNumber")
fun SheetViewModel.SheetData.getRowFlags(rowIndex: ViewModelRowIndex): Int {
    return getRowFlags(rowIndex.asInt())
}

/**
 * @returns the row flags for row [rowIndex]
 */
@Suppress("MagicNumber")
fun getRowOperationalFlags(
    rowIndex: Int,
    currentRow: RowViewModel,
    predecessor: RowViewModel,
    isSheetEditable: Boolean,
    isReadOnly: Boolean,
    moveContext: SheetViewModel.SheetData.MoveContext
): Int {
    // Action rows have different rules
    if (currentRow is ActionRow) {
        // Action rows can take only the paste flag, and only when the sheet is editable and a row
        // is cut.
        return if (isSheetEditable && moveContext.hasCutRow()) {
            0x100
        } else {
            0
        }
    }

    if (currentRow !is GridRow) {
        return 0
    }

    // readonly
    if (!isSheetEditable) {
        // A non-editable sheet gives 0 when read-only and 2 otherwise; no other flags apply.
        return if (isReadOnly) {
            0
        } else {
            2
        }
    }

    val row = currentRow

    val editable = if (row.isEditable) {
        // sheet is editable and row is editable
        var result = if (row.isMovable) {
            // 139 is 11 with 0x80 also set, so the two cases differ only by 0x80.
            139
        } else {
            11
        }

        // can be deleted
        if (row.isDeletable) {
            result = result or 0x10
        }

        // can lock/unlock
        if (!row.isLocked) {
            result = result or 4
        }

        // can be indented under the predecessor (not deeper than it)
        if (rowIndex > 1 && row.level <= predecessor.level) {
            result = result or 0x20
        }

        // can be outdented (row has parent)
        if (rowIndex > 1 && row.level > 0) {
            result = result or 0x40
        }

        // can manage sharing (is admin or higher)
        if (row.accessLevel.ordinal >= AccessLevel.Admin.ordinal) {
            result = result or 0x200
        }
        // Example: at index 3, with level 0 and predecessor level 0, a row that is movable,
        // deletable, unlocked and below Admin gives 139|0x10|4|0x20 = 191.
        result
    } else {
        // sheet is editable but row is not
        10
    }

    return if (moveContext.hasCutRow() && moveContext.canPasteAboveRow(rowIndex)) {
        // can have row pasted above if we have one cut and can paste above this row
        editable or 0x100
    } else {
        // non-pastable, returned flags
        editable
    }
}
