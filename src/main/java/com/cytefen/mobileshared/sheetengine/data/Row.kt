/*
 * Holds one sheet row: its id, source id, hierarchy level, display flags, formats and a map from
 * column id to cell, kept in insertion order. Callers outside the module can read all state, but
 * only module code can change it, through the internal setters, update(), updateRowId() or
 * indent(). taskColor is a lazy value, so it is worked out once on first read from the formats
 * held at that moment.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.data.format.Color

class Row(
    id: Long,
    val sourceId: Long,
    name: Int,
    displayedRowNumber: Int,
    level: Int,
    isCollapsed: Boolean,
    isLocked: Boolean,
    inCriticalPath: Boolean,
    isHiddenByFilter: Boolean,
    isGroupHeading: Boolean,
    internal var format: Format?,
    internal var conditionalFormat: Format?,
    val rowType: RowType,
    internal val columnIdToCellMap: MutableMap<Long, Cell?> = LinkedHashMap(),
    internal var attachmentCount: Int = 0,
    internal var commentThreadCount: Int = 0,
    internal var modifiedAt: Long,
) {
    var id: Long = id
        private set
    var name: Int = name
        internal set
    var displayedRowNumber: Int = displayedRowNumber
        internal set
    var isCollapsed: Boolean = isCollapsed
        internal set
    var isLocked: Boolean = isLocked
        internal set
    var inCriticalPath: Boolean = inCriticalPath
        private set
    var isHiddenByFilter: Boolean = isHiddenByFilter
        internal set
    var isGroupHeading: Boolean = isGroupHeading
        private set
    var level: Int = level
        internal set

    internal var userData: UserData? = null
    /**
     * Combines conditionalFormat with format and falls back to Format.blankFormat when combine
     * gives null. Because it is lazy, a later update() that swaps formats does not change an
     * already-read color.
     */
    val taskColor: Color by lazy {
        (Format.combine(
            conditionalFormat,
            format
        ) ?: Format.blankFormat).taskColor
    }

    /**
     * Same as the primary constructor, but it always starts the row with a new empty
     * LinkedHashMap, so the row has no cells.
     */
    constructor(
        id: Long,
        sourceId: Long,
        name: Int,
        displayedRowNumber: Int,
        level: Int,
        isCollapsed: Boolean,
        isLocked: Boolean,
        inCriticalPath: Boolean,
        isHiddenByFilter: Boolean,
        isGroupHeading: Boolean,
        format: Format?,
        conditionalFormat: Format?,
        rowType: RowType,
        attachmentCount: Int,
        commentThreadCount: Int,
        modifiedAt: Long,
    ) : this(
        id,
        sourceId,
        name,
        displayedRowNumber,
        level,
        isCollapsed,
        isLocked,
        inCriticalPath,
        isHiddenByFilter,
        isGroupHeading,
        format,
        conditionalFormat,
        rowType,
        LinkedHashMap(),
        attachmentCount,
        commentThreadCount,
        modifiedAt
    )

    /**
     * Minimal row: name is also used as displayedRowNumber, every flag is false, there are no
     * formats, the type is DEFAULT, the counts are 0 and modifiedAt is 0. For example, Row(5, 9,
     * 1, 3) gives name 3, displayedRowNumber 3 and level 1.
     */
    constructor(id: Long, sourceId: Long, level: Int, name: Int) :
            this(
                id,
                sourceId,
                name,
                name,
                level,
                false,
                false,
                false,
                false,
                false,
                null,
                null,
                RowType.DEFAULT,
                modifiedAt = 0L
            )

    /**
     * id has a private setter, so this is the only way code outside the class can change it. Cells
     * and other fields stay as they are.
     */
    internal fun updateRowId(id: Long) {
        this.id = id
    }

    /**
     * Replaces all the passed-in state at once. id, name, level, displayedRowNumber, the counts
     * and the cells stay unchanged.
     */
    internal fun update(
        isCollapsed: Boolean, isLocked: Boolean, inCriticalPath: Boolean, isHiddenByFilter: Boolean,
        isGroupHeading: Boolean, format: Format?, conditionalFormat: Format?,
        modifiedAt: Long
    ) {
        this.isCollapsed = isCollapsed
        this.isLocked = isLocked
        this.inCriticalPath = inCriticalPath
        this.isHiddenByFilter = isHiddenByFilter
        this.isGroupHeading = isGroupHeading
        this.format = format
        this.conditionalFormat = conditionalFormat
        this.modifiedAt = modifiedAt
    }
    /**
     * distance may be negative, and the sum is stored without any bounds. For example, level 2
     * indented by -1 becomes 1.
     */
    internal fun indent(distance: Int) {
        level += distance
    }

    /**
     * Empty, but it gives extension functions such as createFromJsonObject a Row.Companion
     * receiver.
     */
    companion object {
    }
}
