/*
 * Records one column width change so it can be undone locally and reported to a ChangeList.
 * perform reads the old width, applies the new width to gridData and returns a step that holds
 * both values.
 */
package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.Column
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.exceptions.BadColumnException

class SetColumnWidthStep(val columnId: Long, val columnIndex: Int, val original: Int, val width: Int) : SheetEditor.Step
{
    override fun undo(sheet: Sheet) {
        // Undo works by index, not id, and writes back the width captured before the change.
        sheet.gridData.setColumnWidth(columnIndex, original)
    }

    override fun collect(changeList: ChangeList) {
        changeList.setColumnWidth(columnId, width)
    }

    companion object {
        fun perform(sheet: Sheet, columnIndex: Int, width: Int): SetColumnWidthStep {
            if (columnIndex >= sheet.gridData.width) {
                throw BadColumnException("$columnIndex")
            }
            val column: Column = sheet.gridData.getColumn(columnIndex)
            val id = column.id
            // Read before setColumnWidth overwrites it, because undo needs this value.
            val original = column.width
            sheet.gridData.setColumnWidth(columnIndex, width)
            return SetColumnWidthStep(id, columnIndex, original, width)
        }
    }
}
