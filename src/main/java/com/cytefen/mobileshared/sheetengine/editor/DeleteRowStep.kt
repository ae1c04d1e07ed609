package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.Row
import com.cytefen.mobileshared.sheetengine.data.Sheet

/*
 * These steps encompass steps that may be chained together in any context, such as editing a cell or deleting a row.
 */

class DeleteRowStep(private val rowIndex: Int, private val rows: List<Row>) : SheetEditor.Step {

    /**
     * Rows go back at consecutive indexes in stored order. For example, rowIndex 4 with two
     * children restores rows 4, 5 and 6.
     */
    override fun undo(sheet: Sheet) {
        var i = 0
        rows.forEach { row ->
            sheet.gridData.insertRowUnsafe(rowIndex + i, row)
            i += 1
        }
    }

    override fun collect(changeList: ChangeList) {
        // Only the parent row's id is recorded; its children are not listed separately.
        changeList.deleteRow(rows.first().id)
    }

    companion object {
        fun perform(sheet: Sheet, rowIndex: Int): DeleteRowStep {
            val gridData = sheet.gridData

            gridData.ensureValidRow(rowIndex)

            val rowsModified = mutableListOf<Row>()

            // Deleting a row also deletes its children; undo has to reinsert the row first, then its children, so we collect these
            // in that order.
            val numRowsToInsert = sheet.childCountOfRow(rowIndex) + 1
            // This relies on the children sitting directly after the row. For example, rowIndex 3
            // with 2 children collects rows 3, 4 and 5.
            for (i in rowIndex until rowIndex + numRowsToInsert) {
                rowsModified.add(gridData.getRow(i))
            }

            // Rows are captured before this call because deleting shifts later indexes.
            gridData.deleteRow(rowIndex)

            return DeleteRowStep(rowIndex, rowsModified)
        }
    }
}
