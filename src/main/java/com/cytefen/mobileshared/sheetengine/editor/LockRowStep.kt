/*
 * Records locking or unlocking one row as an undoable step. perform saves the row's lock flag,
 * then applies the new one; undo puts the saved flag back at the stored index, and collect reports
 * the new flag by row id.
 */
package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.exceptions.BadRowException

class LockRowStep(private val rowId: Long, private val rowIndex: Int, private val original: Boolean, private val value: Boolean) : SheetEditor.Step {

	companion object {

		fun perform(sheet: Sheet, rowIndex: Int, value: Boolean): LockRowStep {
			if (rowIndex >= sheet.gridData.height) {
				throw BadRowException(rowIndex.toString())
			}
			val row = sheet.gridData.getRow(rowIndex)
			val id = row.id
			// This must be read before setLockRow changes it.
			val original = row.isLocked

			sheet.gridData.setLockRow(rowIndex, value)

			return LockRowStep(id, rowIndex, original, value)
		}
	}

	override fun undo(sheet: Sheet) {
		sheet.gridData.setLockRow(this.rowIndex, this.original)
	}


	override fun collect(changeList: ChangeList) {
		changeList.lockRow(this.rowId, this.value)
	}
}
