/*
 * Adapts the native sheet builder to the SheetBuilderWrapper interface, forwarding almost every
 * call with its arguments unchanged and in the same order. One native SheetBuilder is created from
 * the sheet at construction and backs every method, so ordering rules for start, commit and close
 * are those of the native builder. The StructuredObject row overloads wrap the id the native
 * builder returns in SheetEngineWrapperResult.IdResult, so callers can treat both backends through
 * one result type.
 */
package com.cytefen.android.framework.sheetengine.builder

import com.cytefen.android.framework.sheetengine.SheetEngineWrapperResult
import com.cytefen.android.framework.sheetengine.lockholder.CPPUpdateLockHolderWrapper
import com.cytefen.android.framework.sheetengine.lockholder.UpdateLockHolderWrapper
import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.ColumnInfo
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.Hyperlink
import com.cytefen.smsheet.ProjectCalendar
import com.cytefen.smsheet.Sheet
import com.cytefen.smsheet.SheetBuilder
import com.cytefen.smsheet.StructuredObject
import com.cytefen.smsheet.Value
import java.io.IOException

class CPPSheetBuilderWrapper(sheet: Sheet) : SheetBuilderWrapper {

    /**
     * Height is read live from this builder on each access rather than cached.
     */
    private val builder = SheetBuilder(sheet)
    override val height: Int get() = builder.height
    override fun start() = builder.start()
    /**
     * The lock holder must be a CPPUpdateLockHolderWrapper, because passing a KMM holder fails the
     * cast with ClassCastException. The lock and the builder must therefore come from the same
     * backend.
     */
    override fun startWithLock(lockHolder: UpdateLockHolderWrapper) = builder.start((lockHolder as CPPUpdateLockHolderWrapper).updateLock)
    /**
     * Does nothing on this backend; only the KMM wrapper passes the map on.
     */
    override fun setSheetMap(map: Map<*, *>) {}
    override fun reserve(width: Int, height: Int) = builder.reserve(width, height)
    override fun setAccessLevel(accessLevel: AccessLevel) = builder.setAccessLevel(accessLevel)
    override fun setDependenciesEnabled(enabled: Boolean) = builder.setDependenciesEnabled(enabled)
    override fun setImagesEnabled(enabled: Boolean) = builder.setImagesEnabled(enabled)
    override fun setFormat(column: Int, row: Int, format: String?) = builder.setFormat(column, row, format)
    override fun setFormula(column: Int, row: Int, formula: String) = builder.setFormula(column, row, formula)
    override fun setHyperlink(column: Int, row: Int, hyperlink: Hyperlink) = builder.setHyperlink(column, row, hyperlink)
    override fun addColumn(id: Long, sourceId: Long, name: String, description: String?, columnType: ColumnType, tags: Int, flags: Int, width: Int, format: String?) =
        builder.addColumn(id, sourceId, name, description, columnType, tags, flags, width, format)
    @Throws(IOException::class)
    override fun addColumn(sourceId: Long, data: StructuredObject, columnToken: Long, result: ColumnInfo) = builder.addColumn(sourceId, data, columnToken, result)
    override fun addSource(sourceId: Long, dependenciesEnabled: Boolean, imagesEnabled: Boolean, accessLevel: AccessLevel) = builder.addSource(sourceId, dependenciesEnabled, imagesEnabled, accessLevel)
    /**
     * The interface's setCellValue maps to the native setValue, keeping the column and row order.
     */
    override fun setCellValue(col: Int, row: Int, cellValue: Value) = builder.setValue(col, row, cellValue)
    override fun setProjectCalendar(calendar: ProjectCalendar) = builder.setProjectCalendar(calendar)
    override fun addRow(id: Long, sourceId: Long, name: Int, level: Int, flags: Int, format: String?, condFormat: String?) = builder.addRow(id, sourceId, name, level, flags, format, condFormat)
    override fun setRowCounts(idx: Int, attachmentCount: Int, commentThreadCount: Int) = builder.setRowCounts(idx, attachmentCount, commentThreadCount)
    @Throws(IOException::class)
    override fun listGroupRow(data: StructuredObject, rowToken: Long) = builder.listGroupRow(data, rowToken)
    /**
     * Wrapping the returned row id in IdResult distinguishes this backend's result from the KMM
     * wrapper, which returns NoOp for these overloads.
     */
    @Throws(IOException::class)
    override fun addRow(data: StructuredObject, rowToken: Long): SheetEngineWrapperResult =
        SheetEngineWrapperResult.IdResult(builder.addRow(data, rowToken))
    @Throws(IOException::class)
    override fun addVirtualGroupHeaderRow(data: StructuredObject, rowToken: Long, level: Int): SheetEngineWrapperResult =
        SheetEngineWrapperResult.IdResult(builder.addVirtualGroupHeaderRow(data, rowToken, level))
    @Throws(IOException::class)
    override fun addResultRow(data: StructuredObject, rowToken: Long, level: Int): SheetEngineWrapperResult =
        SheetEngineWrapperResult.IdResult(builder.addResultRow(data, rowToken, level))
    /**
     * Commit and close both delegate directly, so what happens if close is called without a commit
     * is up to the native builder.
     */
    override fun commit(): Unit = builder.commit()
    override fun close() = builder.close()
}
