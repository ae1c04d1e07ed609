/*
 * Undoable step for changing one cell, either by entering a parsed value or by moving a card to
 * another lane. The companion functions apply the change to the grid immediately and keep the
 * cells from before and after it. Undo writes the earlier cell back at the same grid point, and
 * collect reports the edit by row and column id.
 */
package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.Cell
import com.cytefen.mobileshared.sheetengine.data.GridPoint
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.exceptions.InvalidDataException

class EditCellStep(
    private val rowId: Long,
    private val columnId: Long,
    private val gridPoint: GridPoint,
    private val original: Cell?,
    private val modified: Cell?,
    private val bypassValidation: Boolean
) : SheetEditor.Step {

    override fun undo(sheet: Sheet) {
        sheet.gridData.editCell(gridPoint, original)
    }

    override fun collect(changeList: ChangeList) {
        changeList.editCell(columnId, rowId, bypassValidation)
    }

    companion object {

        fun perform(sheet: Sheet, gridPoint: GridPoint, inputParserResult: InputParserResult): EditCellStep {
            val gridData = sheet.gridData
            gridData.ensureValidPoint(gridPoint)

            // editValue returns the cell from before and after the edit, and the first of these is
            // what undo restores.
            val (original, modified) = gridData.editValue(gridPoint, inputParserResult)

            return EditCellStep(
                gridData.rows[gridPoint.row].id,
                gridData.getColumn(gridPoint.column).id,
                gridPoint,
                original,
                modified,
                inputParserResult.bypassValidation
            )
        }

        fun performCardMove(sheet: Sheet, rowIndex: Int, newLaneIndex: Int, insertBeforeIndex: Int): EditCellStep {
            val gridData = sheet.gridData
            gridData.ensureValidRow(rowIndex)

            val gridColumn = gridData.cards.columnId
            // A cards column id of zero means cards are not set up, so the move is refused before
            // the grid changes.
            if (gridColumn == 0L) {
                throw InvalidDataException("cards are not configured")
            }

            // The grid point uses the column index that moveCard returns, while the change list
            // gets the cards column id.
            val (columnIndex, original, modified) = gridData.moveCard(rowIndex, newLaneIndex, insertBeforeIndex)
            val gridPoint = GridPoint(rowIndex, columnIndex)
            return EditCellStep(
                gridData.rows[rowIndex].id,
                gridColumn,
                gridPoint,
                original,
                modified,
                false
            )
        }
    }
}
