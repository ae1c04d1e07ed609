/*
 * Checks a server row event against the local sheet, throwing IllegalStateException when the row
 * is absent, its index differs from the event's position, or its parent differs from the event's
 * parent id.
 */
@file:JvmName("ServerGridEventDataKt")

package com.cytefen.mobileshared.sheetengine.events.data

import com.cytefen.mobileshared.sheetengine.data.Sheet

public fun validateCurrentPositionAndParentRowId(
    rowId: Long,
    currentPosition: RowPosition?,
    parentRowId: Long?,
    sheet: Sheet
) {
    val foundIndex = sheet.findRowById(rowId)
    check(foundIndex != -1) {
        "Row for event not present in sheet during validation"
    }
    if (currentPosition != null) {
        check(currentPosition.rowIndex == foundIndex) {
            "Event row index and sheet row index do not match"
        }
    }
    if (parentRowId != null) {
        val foundParentIndex = sheet.getParentRowOfRow(foundIndex)
        // A row with no parent in the sheet fails whenever the event names a parent id.
        if (foundParentIndex != null) {
            val foundParent = sheet.getRowAtIndex(foundParentIndex)
            check(parentRowId == foundParent.id) {
                "Event row parent id does not match parent id in sheet"
            }
        } else {
            error("Parent not found")
        }
    }
}
