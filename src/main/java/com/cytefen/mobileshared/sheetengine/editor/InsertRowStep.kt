/*
 * Undoable record of an inserted row: undo deletes the row at the stored position, and collect
 * reports the add by id and server placement.
 */
package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.Sheet

class InsertRowStep(private val insertionData: RowInsertionData) : SheetEditor.Step {

	override fun undo(sheet: Sheet) {
		sheet.gridData.deleteRow(this.insertionData.position)
	}

	override fun collect(changeList: ChangeList) {
		changeList.addRow(this.insertionData.id, this.insertionData.serverRowPlacement)
	}
}
