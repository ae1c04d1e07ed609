/*
 * Orders a batch of grid events by target row and validates their row references. Both paths
 * resolve a row id through Sheet.getRowIndex, which tries the sheet's own index first and falls
 * back to the index from the batch's insertion event. Raw cell events are rejected with
 * IllegalStateException.
 */
package com.cytefen.mobileshared.sheetengine.events.sorting

import co.touchlab.kermit.Logger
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

internal fun BatchedGridEventData.getSortedEvents(sheet: Sheet): List<GridEventData> {
    // Fails fast with IllegalStateException on any raw cell event, before the comparator sees one.
    gridEventsData.forEach { gridData ->
        check(gridData !is RawCellEventData) {
            "Raw cell event data should not be sorted."
        }
    }

    // Row position decides order and type only breaks ties, so a delete and an update on row 3 are
    // ordered by type. Unresolvable row ids throw during sorting.
    val eventsComparator = GridEventDataRowIndexComparator(sheet, this)
        .then(GridEventDataTypeComparator())

    // Returns a new list and leaves gridEventsData unchanged; events equal on both keys keep batch
    // order.
    val gridEventsDataCopy = gridEventsData.sortedWith(eventsComparator)
    Logger.i(
        "Filtered out ${gridEventsData.size - gridEventsDataCopy.size} " +
                "and sorted ${gridEventsDataCopy.size} events."
    )
    return gridEventsDataCopy
}

/**
 * Returns normally only if each row id on a delete, processed cell or update event resolves.
 */
internal fun BatchedGridEventData.detectEventsReferencingNonExistingRows(sheet: Sheet) {
    val rowsEventsStream = gridEventsData.asSequence().mapNotNull { event ->
        when (event) {
            // A row referenced by an event has to exist either in the sheet or through an
            // insertion event in the current batch of incoming events.
            is RowDeleteEventData -> event.rowId
            is RowInsertEventData -> null
            is ProcessedCellEventData -> event.rowId
            is RawCellEventData -> error("Raw cell event data should not be here.")
            is RowUpdateEventData -> event.rowId
            is RowStructureUpdate -> null
            is ServerColumnEventData -> null
        }
    }
    // The lazy sequence is consumed here, so the first unresolvable id stops the check.
    rowsEventsStream.forEach { rowId ->
        val rowIndex = sheet.getRowIndex(this, rowId)

        check(rowIndex != null) {
            "Event referencing row with id $rowId not present in sheet or incoming data"
        }
    }
}

internal fun Sheet.getRowIndex(batch: BatchedGridEventData, rowId: Long): Int? {
    // A row's sheet position wins over a batch insertion for the same id.
    return gridData.findRowById(rowId) ?: batch.gridEventsData.getInsertionEventIndex(rowId)
}

internal fun List<GridEventData>.getInsertionEventIndex(rowId: Long): Int? {
    // The first matching insertion wins; null when there is none or its position has no row index.
    return this.filterIsInstance<RowInsertEventData>().find { it.rowId == rowId }
        ?.currentPosition
        ?.rowIndex
}
