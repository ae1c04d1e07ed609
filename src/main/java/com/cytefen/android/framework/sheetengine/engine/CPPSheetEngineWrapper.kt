/*
 * Implements SheetEngineWrapper by forwarding each query, lock and lifecycle call to the one Sheet
 * passed in at construction. Most members return the Sheet's result unchanged. Card lanes, JSON
 * values and update locks come back inside CPP-prefixed adapter types, so callers only deal with
 * the wrapper interfaces. Filtering and lane-row lookup go the other way: they cast those
 * interface arguments back to the CPP types to reach the Sheet objects underneath. Wrapper
 * instances from another implementation therefore can't be passed to those two methods and still
 * reach the Sheet.
 */
package com.cytefen.android.framework.sheetengine.engine

import com.cytefen.android.framework.sheetengine.datatype.CPPSheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.datatype.SheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.filter.SheetFilter
import com.cytefen.android.framework.sheetengine.lockholder.CPPUpdateLockHolderWrapper
import com.cytefen.android.framework.sheetengine.lockholder.CPPWriteLockHolderWrapper
import com.cytefen.android.framework.sheetengine.lockholder.UpdateLockHolderWrapper
import com.cytefen.android.framework.sheetengine.lockholder.WriteLockHolderWrapper
import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.ColumnInfo
import com.cytefen.smsheet.DisplayValue
import com.cytefen.smsheet.EditValue
import com.cytefen.smsheet.EventInfo
import com.cytefen.smsheet.Filter
import com.cytefen.smsheet.InputParser
import com.cytefen.smsheet.ProjectCalendar
import com.cytefen.smsheet.RowInfo
import com.cytefen.smsheet.Sheet
import com.cytefen.smsheet.TaskInfo

/**
 * CPP Implementation of [SheetEngineWrapper]
 *
 */
class CPPSheetEngineWrapper(private val sheet: Sheet) : SheetEngineWrapper {
    override val sheetId: Long get() = sheet.getSheetId()

    override val width: Int get() = sheet.getWidth()

    override val height: Int get() = sheet.getHeight()

    override val hasRowHierarchy: Boolean get() = sheet.hasRowHierarchy()

    /**
     * Wraps each native lane in a CPPCardViewLane in the order the Sheet returns them. The list is
     * presized to the lane count, so three lanes fill a list of capacity three before it becomes
     * the array.
     */
    override fun collectCardLanes(): Array<CardViewLane> {
        val lanes = sheet.collectCardLanes()
        val result = ArrayList<CardViewLane>(lanes.size)

        lanes.forEach {
            result.add(CPPCardViewLane(it))
        }
        return result.toTypedArray()
    }

    override val projectCalendar: ProjectCalendar get() = sheet.getProjectCalendar()

    override fun areDependenciesEnabled(sourceId: Long) = sheet.areDependenciesEnabled(sourceId)

    override fun areImagesEnabled(sourceId: Long) = sheet.areImagesEnabled(sourceId)

    override fun isParentRow(index: Int) = sheet.isParentRow(index)

    override fun getAccessLevel(sourceId: Long): AccessLevel = sheet.getAccessLevel(sourceId)

    override fun findRowById(id: Long) = sheet.findRowById(id)

    override fun getRow(index: Int, rowInfo: RowInfo) = sheet.getRow(index,rowInfo)

    override fun rowIdByIndex(index: Int) = sheet.rowIdByIndex(index)

    override fun getParentRowOfRow(index: Int) = sheet.getParentRowOfRow(index)

    override fun isEditableRow(index: Int) = sheet.isEditableRow(index)

    override fun isDeletableRow(index: Int) = sheet.isDeletableRow(index)

    override fun isMovableRow(index: Int) = sheet.isMovableRow(index)

    override fun isBlankRow(rowIndex: Int) = sheet.isBlankRow(rowIndex)

    override fun isCommentableRow(index: Int) = sheet.isCommentableRow(index)

    override val primaryColumnId: Long get() = sheet.getPrimaryColumnId()

    override fun findColumnById(id: Long) = sheet.findColumnById(id)

    override fun findColumnByTag(tag: Int) = sheet.findColumnByTag(tag)

    override fun getColumn(index: Int, source: Long, columnInfo: ColumnInfo) = sheet.getColumn(index, source, columnInfo)

    /**
     * A null filter passes null to evalFilter, which clears filtering. Otherwise the filter's
     * sheetEngineFilter is cast to Filter. Both branches cast the lock with a hard cast, so a
     * write lock from another wrapper implementation throws ClassCastException instead of being
     * ignored.
     */
    override fun apply(filter: SheetFilter?, lock: WriteLockHolderWrapper) {
        filter?.let {
            @Suppress("SMVerifyCall") /* suppress for null check on sheetEngineFilter */
            sheet.evalFilter(filter.sheetEngineFilter as Filter, (lock as CPPWriteLockHolderWrapper).writeLock)
        } ?: run {
            @Suppress("SMVerifyCall")
            sheet.evalFilter(null, (lock as CPPWriteLockHolderWrapper).writeLock)
        }
    }

    override fun getValue(columnIndex: Int, rowIndex: Int, result: DisplayValue) = sheet.getValue(columnIndex, rowIndex, result)

    /**
     * This is the only value getter that wraps its result, here in CPPSheetDataTypeWrapper. The
     * display, edit and parser getters return the Sheet's own types directly.
     */
    override fun getJsonValue(columnIndex: Int, rowIndex: Int): SheetDataTypeWrapper = CPPSheetDataTypeWrapper(sheet.getJsonValue(columnIndex, rowIndex))

    override fun getEditValue(columnIndex: Int, rowIndex: Int): EditValue = sheet.getEditValue(columnIndex, rowIndex)

    override fun getCellEditability(columnIndex: Int, rowIndex: Int) = sheet.getCellEditability(columnIndex, rowIndex)

    override fun isEditableCell(columnIndex: Int, rowIndex: Int) = sheet.isEditableCell(columnIndex, rowIndex)

    override fun getParser(columnIndex: Int, rowIndex: Int): InputParser = sheet.getParser(columnIndex, rowIndex)

    override fun getTaskInfoForRow(rowIndex: Int): TaskInfo? = sheet.getTaskInfoForRow(rowIndex)

    override fun getEventInfoForRow(rowIndex: Int): EventInfo? = sheet.getEventInfoForRow(rowIndex)

    /**
     * Each call fetches the Sheet's lock again and keeps no count of its own, so pairing
     * lockForRead with unlockForRead is left entirely to the caller.
     */
    override fun lockForRead() {
        sheet.getLock().lockForRead()
    }

    override fun unlockForRead() {
        sheet.getLock().unlockForRead()
    }

    /**
     * Hands back the Sheet's update lock holder inside CPPUpdateLockHolderWrapper, so callers hold
     * only the wrapper type.
     */
    override fun lockForUpdate(): UpdateLockHolderWrapper {
        return CPPUpdateLockHolderWrapper(sheet.getLock().lockForUpdate())
    }

    override fun closeSheetEngine() {
        sheet.close()
    }

    override fun markUnableToManuallyClose() {
        sheet.markUnableToManuallyClose()
    }

    /**
     * A lane of any other type, such as KMMCardViewLane, yields an empty IntArray rather than
     * throwing. The hard casts in apply do throw in that case.
     */
    override fun collectCardLaneRows(lane: CardViewLane): IntArray = (lane as? CPPCardViewLane)?.let { sheet.collectCardLaneRows(it.cardLane) } ?: IntArray(0)
}
