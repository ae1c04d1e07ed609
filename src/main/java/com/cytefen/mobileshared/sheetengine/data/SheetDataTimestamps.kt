package com.cytefen.mobileshared.sheetengine.data

/**
 * Cells are keyed by row id plus column id. Row attributes are keyed by row id plus attribute
 * name.
 */
public interface SheetDataTimestamps {
    /** Returns the timestamp of specified cell. */
    public fun timestampForCell(rowId: Long, columnId: Long): Long

    public fun timestampForRowAttribute(rowId: Long, attributeName: RowAttributeName): Long

    /** Sets the timestamp of specified cell/row attribute. */
    public fun updateTimestampForCell(rowId: Long, columnId: Long, timestamp: Long)
    public fun updateTimestampForRowAttribute(rowId: Long, attributeName: RowAttributeName, timestamp: Long)

    /** Sets the modified-at timestamp of the row when it was loaded. */
    public fun updateModifiedAtTimestampWhenRowWasLoaded(rowId: Long, timestamp: Long)
}
