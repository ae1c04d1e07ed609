/*
 * Declares the contract callers use to read a sheet engine: size, cell values and editing, row and
 * column metadata, filtering, card lanes, project data and locking. Positions are column and row
 * indexes, and ids map to positions through findRowById, findColumnById and rowIdByIndex.
 * getValue, getRow and getColumn fill an object the caller passes in instead of returning a new
 * one.
 */
package com.cytefen.android.framework.sheetengine.engine

import com.cytefen.android.framework.sheetengine.datatype.SheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.filter.SheetFilter
import com.cytefen.android.framework.sheetengine.lockholder.UpdateLockHolderWrapper
import com.cytefen.android.framework.sheetengine.lockholder.WriteLockHolderWrapper
import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.ColumnInfo
import com.cytefen.smsheet.DisplayValue
import com.cytefen.smsheet.EditValue
import com.cytefen.smsheet.EventInfo
import com.cytefen.smsheet.InputParser
import com.cytefen.smsheet.ProjectCalendar
import com.cytefen.smsheet.RowInfo
import com.cytefen.smsheet.TaskInfo

public interface SheetEngineWrapper {
    public fun closeSheetEngine()
    public fun markUnableToManuallyClose()
    public fun getJsonValue(columnIndex: Int, rowIndex: Int): SheetDataTypeWrapper

    public val sheetId: Long

    public val width: Int
    public val height: Int
    public fun findColumnByTag(tag: Int): Int
    public fun getValue(columnIndex: Int, rowIndex: Int, result: DisplayValue)
    public fun getEditValue(columnIndex: Int, rowIndex: Int): EditValue
    public fun getParser(columnIndex: Int, rowIndex: Int): InputParser
    /**
     * Returns an integer code, and isEditableCell gives the simple yes/no form.
     */
    public fun getCellEditability(columnIndex: Int, rowIndex: Int): Int

    // Rows
    public val hasRowHierarchy: Boolean
    public fun isParentRow(index: Int): Boolean
    public fun getRow(index: Int, rowInfo: RowInfo)
    public fun rowIdByIndex(index: Int): Long
    public fun findRowById(id: Long): Int
    public fun getParentRowOfRow(index: Int): Int // -1 means no parent row
    public fun isEditableRow(index: Int): Boolean
    public fun isDeletableRow(index: Int): Boolean
    public fun isMovableRow(index: Int): Boolean
    public fun isCommentableRow(index: Int): Boolean
    public fun isBlankRow(rowIndex: Int): Boolean
    public fun isEditableCell(columnIndex: Int, rowIndex: Int): Boolean

    // Columns
    public val primaryColumnId: Long
    public fun findColumnById(id: Long): Int
    public fun getColumn(index: Int, source: Long, columnInfo: ColumnInfo)

    // Filtering
    public fun apply(filter: SheetFilter?, lock: WriteLockHolderWrapper)

    // Card View
    public fun collectCardLanes(): Array<CardViewLane>
    public fun collectCardLaneRows(lane: CardViewLane): IntArray

    // Project
    public val projectCalendar: ProjectCalendar
    public fun areDependenciesEnabled(sourceId: Long): Boolean
    public fun getTaskInfoForRow(rowIndex: Int): TaskInfo?
    public fun getEventInfoForRow(rowIndex: Int): EventInfo?
    public fun getAccessLevel(sourceId: Long): AccessLevel

    // Files/Images
    public fun areImagesEnabled(sourceId: Long): Boolean

    /**
     * lockForRead and unlockForRead are separate calls that must be paired, while lockForUpdate
     * returns a holder.
     */
    public fun lockForRead()
    public fun unlockForRead()
    public fun lockForUpdate(): UpdateLockHolderWrapper
}
