package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.events.CellTimestampMap

/**
 * A basic implementation of SheetDataTimestamps that is appropriate for use in memory.
 */
internal class DefaultSheetDataTimestamps : SheetDataTimestamps {
    private var cellTimestampMap = CellTimestampMap()
    private var rowTimestampMap = LinkedHashMap<Long, RowTimestampData>()

    // see SheetDataTimestamps.
    override fun timestampForCell(rowId: Long, columnId: Long): Long {
        // A cell's own timestamp wins; without one, the row's load timestamp is used, and a row
        // never loaded gives 0.
        return cellTimestampMap.currentTimestamp(rowId, columnId)?.toLong() ?: rowTimestampMap[rowId]?.modifiedAtTimestampWhenRowWasLoaded ?: 0
    }

    // see SheetDataTimestamps.
    override fun timestampForRowAttribute(rowId: Long, attributeName: RowAttributeName): Long {
        // if no entry found then return 0
        rowTimestampMap[rowId] ?: return 0

        // otherwise fall back to the row's load timestamp when the attribute has none
        return when (attributeName) {
            // An attribute never updated reports the row's load timestamp instead.
            RowAttributeName.LEVEL -> rowTimestampMap[rowId]?.levelTimestamp ?: rowTimestampMap[rowId]?.modifiedAtTimestampWhenRowWasLoaded ?: 0
            RowAttributeName.LOCKED -> rowTimestampMap[rowId]?.lockTimeStamp ?: rowTimestampMap[rowId]?.modifiedAtTimestampWhenRowWasLoaded ?: 0
            RowAttributeName.FORMAT -> rowTimestampMap[rowId]?.formatTimestamp ?: rowTimestampMap[rowId]?.modifiedAtTimestampWhenRowWasLoaded ?: 0
        }
    }

    // see SheetDataTimestamps.
    override fun updateTimestampForCell(rowId: Long, columnId: Long, timestamp: Long) {
        cellTimestampMap.storeTimestamp(rowId, columnId, timestamp)
    }

    // see SheetDataTimestamps.
    override fun updateModifiedAtTimestampWhenRowWasLoaded(rowId: Long, timestamp: Long) {
        // Replaces the whole entry, so reloading a row drops any level, lock or format timestamps
        // recorded earlier.
        rowTimestampMap[rowId] = RowTimestampData(modifiedAtTimestampWhenRowWasLoaded = timestamp)
    }

    // see SheetDataTimestamps.
    override fun updateTimestampForRowAttribute(rowId: Long, attributeName: RowAttributeName, timestamp: Long) {
        // rows that have not been registered yet are ignored; otherwise the passed-in value is accepted unconditionally.

        when (attributeName) {
            RowAttributeName.LEVEL -> rowTimestampMap[rowId]?.levelTimestamp = timestamp
            RowAttributeName.LOCKED -> rowTimestampMap[rowId]?.lockTimeStamp = timestamp
            RowAttributeName.FORMAT -> rowTimestampMap[rowId]?.formatTimestamp = timestamp
        }
    }
}
