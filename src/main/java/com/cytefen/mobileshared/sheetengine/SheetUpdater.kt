package com.cytefen.mobileshared.sheetengine

import com.cytefen.mobileshared.sheetengine.data.Cell
import com.cytefen.mobileshared.sheetengine.editor.async.CellLocation
import com.cytefen.mobileshared.sheetengine.events.data.ProcessedCellEventData

fun ProcessedCellEventData.cellLocation(): CellLocation {
	return CellLocation(this.rowId, this.columnId)
}

fun ProcessedCellEventData.updateWithData(cell: Cell) {
	// With no update data the cell is left untouched; otherwise all four fields are overwritten,
	// not merged.
	this.cellUpdateData?.let {
		cell.value = it.cellValue
		cell.hyperlink = it.hyperlink
		cell.formula = it.formula
		cell.format = it.format
	}
}
