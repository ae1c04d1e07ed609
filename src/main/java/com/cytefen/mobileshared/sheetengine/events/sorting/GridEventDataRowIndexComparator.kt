package com.cytefen.mobileshared.sheetengine.events.sorting

import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.events.data.BatchedGridEventData
import com.cytefen.mobileshared.sheetengine.events.data.GridEventData
import com.cytefen.mobileshared.sheetengine.events.data.ProcessedCellEventData
import com.cytefen.mobileshared.sheetengine.events.data.RawCellEventData
import com.cytefen.mobileshared.sheetengine.events.data.RowDeleteEventData
import com.cytefen.mobileshared.sheetengine.events.data.RowInsertEventData
import com.cytefen.mobileshared.sheetengine.events.data.RowStructureUpdate
import com.cytefen.mobileshared.sheetengine.events.data.RowUpdateEventData
import com.cytefen.mobileshared.sheetengine.events.data.ServerColumnEventData

/**
 * Compare two grid events' row Ids for relative position in sheet.
 * Either the row has to exist in the sheet, or an insertion event for it has to exist in the batch.
 */
internal class GridEventDataRowIndexComparator(
    private val sheet: Sheet,
    private val batch: BatchedGridEventData
) : Comparator<GridEventData> {

    /**
     * compareTo is used rather than subtraction, so the Int.MIN_VALUE and Int.MAX_VALUE sentinels
     * never overflow.
     */
    override fun compare(a: GridEventData, b: GridEventData): Int {
        return getRowIndex(a).compareTo(getRowIndex(b))
    }

    /**
     * Return the index of the row specified, either in the sheet provided or in an
     * insertion event from the batch.
     *
     * Throws an [IllegalStateException] in the case where the row is missing, and there is no
     * insertion event for it in the batch.
     */
    fun getRowIndex(event: GridEventData): Int {
        // Insertions without a row index, and column events, sort after every real index.
        return when (event) {
            is RowDeleteEventData -> event.rowId.toRowIndex(sheet, batch)
            is RowInsertEventData -> event.currentPosition.rowIndex ?: Int.MAX_VALUE
            is ProcessedCellEventData -> event.rowId.toRowIndex(sheet, batch)
            is RowUpdateEventData -> event.rowId.toRowIndex(sheet, batch)
            is RowStructureUpdate -> {
                // Structure updates whose rows all exist in the sheet go first, others go last.
                val allRowsExist = event.rowStructureItems
                    .partition { sheet.gridData.findRowById(it.rowId) != null }
                    .second.isEmpty()
                // An empty rowStructureItems list counts as all rows existing, so that update
                // sorts first.
                if (allRowsExist) Int.MIN_VALUE else Int.MAX_VALUE
            }
            is ServerColumnEventData -> Int.MAX_VALUE
            is RawCellEventData -> throw IllegalArgumentException("Raw cell data isn't allowed here.")
        }
    }

    /**
     * Throws IllegalStateException when the row is in neither the sheet nor this batch's insertion
     * events.
     */
    fun Long.toRowIndex(sheet: Sheet, batch: BatchedGridEventData): Int {
        return sheet.getRowIndex(batch, this)
            ?: error("${Long::class.simpleName} has no relatives.")
    }
}
