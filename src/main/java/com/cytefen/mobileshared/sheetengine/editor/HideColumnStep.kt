/*
 * Records hiding or showing one column as an undoable step. perform captures the old hidden flag,
 * then applies the new one; undo writes the old flag back at the stored index, and collect reports
 * the new flag by column id.
 */
package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.exceptions.BadColumnException

class HideColumnStep(private val columnId: Long, private val columnIndex: Int, private val original: Boolean, private val value: Boolean) : SheetEditor.Step {

	companion object {

		fun perform(sheet: Sheet, columnIndex: Int, value: Boolean): HideColumnStep {
			if (columnIndex >= sheet.gridData.width) {
				throw BadColumnException(columnIndex.toString())
			}
			val col = sheet.gridData.getColumn(columnIndex)
			val id = col.id
			// This is read before setHideColumn runs; reading it afterwards would make undo a
			// no-op.
			val original = col.isHidden

			sheet.gridData.setHideColumn(columnIndex, value)

			return HideColumnStep(id, columnIndex, original, value)
		}
	}

	override fun undo(sheet: Sheet) {
		sheet.gridData.setHideColumn(this.columnIndex, this.original)
	}

	override fun collect(changeList: ChangeList) {
		changeList.hideColumn(this.columnId, this.value)
	}

}
