package com.cytefen.mobileshared.sheetengine

import com.cytefen.mobileshared.sheetengine.data.Cell
import com.cytefen.mobileshared.sheetengine.data.ChangeDescriptor
import com.cytefen.mobileshared.sheetengine.events.data.BatchedGridEventData
import com.cytefen.mobileshared.sheetengine.locking.SheetWriteLockHolder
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

/**
 * Applies the server's changes (row JSON and grid events) to a sheet under its write lock.
 */
interface SheetUpdater {
    /** A change that applying grid events made to the sheet's data. */
    interface SheetChange

    enum class RowChangeType {
        INSERTED,
        MODIFIED,
        MODIFIED_CELLS,
        DELETED
    }

    data class RowChange(val rowId: Long, val rowChangeType: RowChangeType) : SheetChange

    /** Rows were moved, indented or outdented. */
    object RowStructureChange : SheetChange

    fun start()

    fun startWithLock(lock: SheetWriteLockHolder)

    fun commit()

    val changes: ChangeDescriptor

    fun getSheetDataChangesDueToEvents(): List<SheetChange>

    fun setRowCounts(index: Int, attachmentCount: Int, commentThreadCount: Int)

    fun updateRowAt(index: Int, rowJson: Map<*, *>)

    fun updateSheetWithEventData(batchedGridEventData: BatchedGridEventData)
}
