/*
 * Records indenting (direction true, delta +1) or outdenting (false, -1) a row as a step. undo
 * reverses it through indentRowUnsafe using the opposite delta, and collect reports only the
 * direction by row id.
 */
package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.exceptions.BadRowException

class IndentRowStep(private val rowId: Long, private val rowIndex: Int, private val direction: Boolean, private val moveCount: Int) : SheetEditor.Step {

	companion object {

		fun perform(sheet: Sheet, rowIndex: Int, direction: Boolean): IndentRowStep {
			if (rowIndex >= sheet.height) {
				throw BadRowException(rowIndex.toString())
			}
			// The count that indentRow returns is kept so undo can hand it back to
			// indentRowUnsafe.
			val moveCount = sheet.gridData.indentRow(rowIndex, if (direction) 1 else -1)

			// The id is taken after indenting, from whatever row is at rowIndex at that point.
			val rowId = sheet.gridData.getRow(rowIndex).id
			return IndentRowStep(rowId, rowIndex, direction, moveCount)
		}
	}

	override fun undo(sheet: Sheet) {
		sheet.gridData.indentRowUnsafe(this.rowIndex, this.moveCount, if (this.direction) -1 else 1)
	}

	override fun collect(changeList: ChangeList) {
		changeList.indentRow(this.rowId, this.direction)
	}
}
