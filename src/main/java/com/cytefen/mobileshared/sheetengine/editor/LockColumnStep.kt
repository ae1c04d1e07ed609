/*
 * Records locking or unlocking one column as an undoable step. perform saves the current lock
 * flag, then sets the new one; undo restores the saved flag at the stored index, and collect
 * reports the new flag by column id.
 */
package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.exceptions.BadColumnException

class LockColumnStep(private val columnId: Long, private val columnIndex: Int, private val original: Boolean, private val value: Boolean) : SheetEditor.Step {

	companion object {

		fun perform(sheet: Sheet, columnIndex: Int, value: Boolean): LockColumnStep {
			if (columnIndex >= sheet.gridData.width) {
				throw BadColumnException(columnIndex.toString())
			}
			val column = sheet.gridData.getColumn(columnIndex)
			val id = column.id
			// This is captured before setLockColumn so that undo restores the pre-edit state.
			val original = column.isLocked

			sheet.gridData.setLockColumn(columnIndex, value)

			return LockColumnStep(id, columnIndex, original, value)
		}
	}

	override fun undo(sheet: Sheet) {
		sheet.gridData.setLockColumn(this.columnIndex, this.original)
	}

	override fun collect(changeList: ChangeList) {
		changeList.lockColumn(this.columnId, this.value)
	}
}
