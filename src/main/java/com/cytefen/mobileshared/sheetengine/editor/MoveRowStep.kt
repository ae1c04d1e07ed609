/*
 * Records moving a row as an undoable step. perform computes the server placement and the row's
 * level before moving it through gridData.moveRow. undo moves the block back and re-levels the
 * row, and collect reports the move by id and placement.
 */
package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.exceptions.BadRowException

class MoveRowStep(private val rowId: Long, private val newRowIndex: Int, private val oldRowIndex: Int, private val count: Int,
    private val placement: ServerRowPlacement, private val newLevel: Int) : SheetEditor.Step {

	companion object {

		fun perform(sheet: Sheet, oldRowIndex: Int, newRowIndex: Int): MoveRowStep {
			if (oldRowIndex >= sheet.gridData.height) {
				throw BadRowException(oldRowIndex.toString())
			}

			val row = sheet.gridData.getRow(oldRowIndex)
			val id = row.id
			// This is the level before the move; it is stored in the field newLevel and used by
			// undo to restore it.
			val origLevel = row.level

			// The placement is taken from the row currently at newRowIndex, before the move shifts
			// it; a target at or past the end uses fromParent(0, false) instead.
			val placement = if (newRowIndex < sheet.gridData.height) {
				val afterRow = sheet.gridData.getRow(newRowIndex)
				ServerRowPlacement.fromSibling(afterRow.id, true)
			} else {
				ServerRowPlacement.fromParent(0, false)
			}

			// The count returned by moveRow sizes the range that undo moves back.
			val count = sheet.gridData.moveRow(oldRowIndex, newRowIndex)
			return MoveRowStep(id, newRowIndex, oldRowIndex, count, placement, origLevel)
		}
	}

	override fun undo(sheet: Sheet) {
		// The rules for determining what seemed to move are complicated
		var moveToStart = this.newRowIndex
		// Example, moving up: old 5, new 1, count 2 gives moveRow(1, 7).
		var moveToEnd = this.oldRowIndex + this.count
		// Example, moving down: old 2, new 8, count 3 gives a start of 8 - 3 = 5 and an end of 2.
		if (this.newRowIndex > this.oldRowIndex) {
			moveToStart = newRowIndex - this.count
			moveToEnd = oldRowIndex
		}
		sheet.gridData.moveRow(moveToStart, moveToEnd)

		// The indent/outdent can affect ANY children of oldRowIndex so let's just check the delta and apply that
		val actualLevel = sheet.gridData.getRow(this.oldRowIndex).level
		// The delta brings the row back to its pre-move level; for example, level 1 at perform and
		// level 3 now gives indentRow(oldRowIndex, -2).
		sheet.gridData.indentRow(this.oldRowIndex, this.newLevel - actualLevel)
	}

	override fun collect(changeList: ChangeList) {
		changeList.moveRow(this.rowId, this.placement)
	}
}
