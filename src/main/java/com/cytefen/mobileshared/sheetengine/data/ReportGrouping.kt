package com.cytefen.mobileshared.sheetengine.data

/**
 * Represents a grouped row of a report sheet.
 *
 * A group of rows can be created based on criteria from one of the columns in the sheet. This structure holds the
 * row number of that group row and information to populate the group row itself.
 */
class ReportGrouping(
        /**
         * The actual row position of the group row.
         */
        var rowNumber: Int = 0,
        /**
         * The displayed row number of the group row.
         */
        var displayedRowNumber: Int = 0,
        /**
         * An ID for the next row which is the first row in the group.
         */
        var nextVirtualRowId: Long = Long.MAX_VALUE,
        /**
         * The source sheet ID for the first row in the group.
         */
        var nextVirtualSheetId: Long = Long.MAX_VALUE,
        /**
         * The column ID of the grouping column for the first row in the group.
         */
        var nextVirtualColumnId: Long = Long.MAX_VALUE,
        /**
         * A map of the fields based on the row id
         */
        val groupRowMap: MutableMap<Long, Map<*, *>> = LinkedHashMap()) {

    /**
     * All six fields are compared, with groupRowMap compared by content. The fields are mutable
     * vars, so equality can change after construction.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportGrouping) return false
        return rowNumber == other.rowNumber &&
                displayedRowNumber == other.displayedRowNumber &&
                nextVirtualRowId == other.nextVirtualRowId &&
                nextVirtualSheetId == other.nextVirtualSheetId &&
                nextVirtualColumnId == other.nextVirtualColumnId &&
                groupRowMap == other.groupRowMap
    }

    /**
     * This hashes the same fields equals compares, combined with the usual 31 multiplier. A change
     * to any var also changes the hash, so an instance already stored in a hashed collection
     * should not be mutated.
     */
    override fun hashCode(): Int {
        var result = rowNumber
        result = 31 * result + displayedRowNumber
        result = 31 * result + nextVirtualRowId.hashCode()
        result = 31 * result + nextVirtualSheetId.hashCode()
        result = 31 * result + nextVirtualColumnId.hashCode()
        result = 31 * result + groupRowMap.hashCode()
        return result
    }

    /**
     * The whole groupRowMap is printed, so the string grows with the number of group rows.
     */
    override fun toString(): String {
        return "ReportGrouping(rowNumber=$rowNumber, displayedRowNumber=$displayedRowNumber, " +
                "nextVirtualRowId=$nextVirtualRowId, nextVirtualSheetId=$nextVirtualSheetId, " +
                "nextVirtualColumnId=$nextVirtualColumnId, groupRowMap=$groupRowMap)"
    }
}
