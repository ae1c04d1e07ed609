package com.cytefen.mobileshared.sheetengine.events

/**
 * Keeps the latest timestamp stored for each row/column cell pair.
 */
internal class CellTimestampMap() {
    /**
     * Keyed by (rowId, columnId) in that order; swapping the two would address a different cell.
     */
    private var timestampMap = mutableMapOf<Pair<Long, Long>, Long>()

    /**
     * Fetches the current timestamp (if any) associated with a given column/row Id pair.  If nothing has been stored, returns null.
     */
    fun currentTimestamp(rowId: Long, columnId: Long): Long? {
        return timestampMap[Pair(rowId, columnId)]
    }

    /**
     * Sets the timestamp associated with a column/row Id pair.  If a previous value has been set, updates it.
     */
    fun storeTimestamp(rowId: Long, columnId: Long, timestamp: Long) {
        // Overwrites without comparing, so an older timestamp replaces a newer one.
        timestampMap[Pair(rowId, columnId)] = timestamp
    }
}
