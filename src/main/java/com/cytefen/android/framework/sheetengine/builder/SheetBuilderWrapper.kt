/*
 * Declares the contract for building a sheet through an engine. A build opens with start or
 * startWithLock and closes with commit. In between, columns and rows are added either from
 * individual fields or from StructuredObject data, and values, formulas, hyperlinks and formats
 * are written cell by cell. Being AutoCloseable, an implementation can sit in a use block so that
 * close runs after the build.
 */
package com.cytefen.android.framework.sheetengine.builder

import com.cytefen.android.framework.sheetengine.SheetEngineWrapperResult
import com.cytefen.android.framework.sheetengine.lockholder.UpdateLockHolderWrapper
import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.ColumnInfo
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.Hyperlink
import com.cytefen.smsheet.ProjectCalendar
import com.cytefen.smsheet.StructuredObject
import com.cytefen.smsheet.Value
import java.io.IOException

interface SheetBuilderWrapper : AutoCloseable {
    fun start()

    fun startWithLock(lockHolder: UpdateLockHolderWrapper)

    fun addColumn(
        id: Long,
        sourceId: Long,
        name: String,
        description: String?,
        columnType: ColumnType,
        tags: Int,
        flags: Int,
        width: Int,
        format: String?
    )

    @Throws(IOException::class)
    fun addColumn(
        sourceId: Long,
        data: StructuredObject,
        columnToken: Long,
        result: ColumnInfo
    )

    fun addRow(id: Long, sourceId: Long, name: Int, level: Int, flags: Int, format: String?, condFormat: String?)
    /**
     * This overload and the two row variants after it return a nullable SheetEngineWrapperResult,
     * so callers must handle null.
     */
    @Throws(IOException::class)
    fun addRow(data: StructuredObject, rowToken: Long): SheetEngineWrapperResult?
    @Throws(IOException::class)
    fun addResultRow(data: StructuredObject, rowToken: Long, level: Int): SheetEngineWrapperResult?
    @Throws(IOException::class)
    fun addVirtualGroupHeaderRow(data: StructuredObject, rowToken: Long, level: Int): SheetEngineWrapperResult?
    @Throws(IOException::class)
    fun listGroupRow(data: StructuredObject, rowToken: Long)

    fun setRowCounts(idx: Int, attachmentCount: Int, commentThreadCount: Int)
    fun setSheetMap(map: Map<*, *>)
    fun setDependenciesEnabled(enabled: Boolean)
    fun setImagesEnabled(enabled: Boolean)
    fun setAccessLevel(accessLevel: AccessLevel)
    fun setProjectCalendar(calendar: ProjectCalendar)

    /**
     * reserve takes width before height, matching the column-then-row order used by the cell
     * setters below.
     */
    fun reserve(width: Int, height: Int)
    fun setCellValue(col: Int, row: Int, cellValue: Value)
    fun setFormula(column: Int, row: Int, formula: String)
    fun setHyperlink(column: Int, row: Int, hyperlink: Hyperlink)
    fun setFormat(column: Int, row: Int, format: String?)
    fun commit()

    /**
     * Takes the same three settings as the separate setters, but keyed by a source id.
     */
    fun addSource(sourceId: Long, dependenciesEnabled: Boolean, imagesEnabled: Boolean, accessLevel: AccessLevel)

    val height: Int

    override fun close()
}
