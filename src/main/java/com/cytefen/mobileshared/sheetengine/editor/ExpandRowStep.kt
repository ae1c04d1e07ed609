/*
 * Records expanding or collapsing one row as an undoable step. perform applies the change and
 * returns the step, undo restores the prior state by row index, and collect reports the new state
 * by row id.
 */
package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.exceptions.BadRowException

class ExpandRowStep(private val rowId: Long, private val rowIndex: Int, private val original: Boolean, private val value: Boolean) : SheetEditor.Step {

	companion object {

		fun perform(sheet: Sheet, rowIndex: Int, expanded: Boolean): ExpandRowStep {
			if (rowIndex >= sheet.gridData.height) {
				throw BadRowException(rowIndex.toString())
			}
			val row = sheet.gridData.getRow(rowIndex)
			val id = row.id
			// Expanded is the inverse of isCollapsed and is read before setExpandRow, so undo gets
			// the pre-edit state; a collapsed row gives original false.
			val original = !row.isCollapsed

			sheet.gridData.setExpandRow(rowIndex, expanded)

			return ExpandRowStep(id, rowIndex, original, expanded)
		}
	}

	override fun undo(sheet: Sheet) {
		sheet.gridData.setExpandRow(this.rowIndex, this.original)
	}

	override fun collect(changeList: ChangeList) {
		changeList.expandRow(this.rowId, this.value)
	}
}
