/*
 * Adapts the shared KMM sheet builder to the same SheetBuilderWrapper interface as the native one,
 * converting smsheet types through the toKMM extension functions. KMM setters take the value first
 * and then column and row, so this class reorders the arguments. Packed integer flag masks are
 * split into separate booleans for addColumn and addRow. Several calls do nothing here, including
 * reserve, addSource, setProjectCalendar and the StructuredObject overloads. The row overloads
 * among them return NoOp instead of an id. Committing also registers the sheet's contact images.
 */
package com.cytefen.android.framework.sheetengine.builder

import com.cytefen.android.framework.sheetengine.SheetEngineWrapperResult
import com.cytefen.android.framework.sheetengine.lockholder.KMMUpdateLockHolderWrapper
import com.cytefen.android.framework.sheetengine.lockholder.UpdateLockHolderWrapper
import com.cytefen.android.framework.sheetengine.toKMMAccessLevel
import com.cytefen.android.framework.sheetengine.toKMMCellValue
import com.cytefen.android.framework.sheetengine.toKMMColumnTagSet
import com.cytefen.android.framework.sheetengine.toKMMColumnType
import com.cytefen.android.framework.sheetengine.toKMMHyperlink
import com.cytefen.mobileshared.sheetengine.SheetBuilder
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.ColumnInfo
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.Hyperlink
import com.cytefen.smsheet.ProjectCalendar
import com.cytefen.smsheet.StructuredObject
import com.cytefen.smsheet.Value

/**
 * The sheet is kept alongside the builder because height and the email-to-image map are read from
 * the sheet itself.
 */
class KMMSheetBuilderWrapper(private val sheet: Sheet) : SheetBuilderWrapper {

    private val builder = SheetBuilder(sheet)
    override val height: Int get() = sheet.height
    override fun start() = builder.start()
    /**
     * The lock holder must be a KMMUpdateLockHolderWrapper, because a CPP holder fails the cast
     * with ClassCastException.
     */
    override fun startWithLock(lockHolder: UpdateLockHolderWrapper) = builder.startWithLock((lockHolder as KMMUpdateLockHolderWrapper).updateLock)
    /**
     * Because of generic erasure, the cast to Map<Long, Long> does not inspect the entries; the
     * builder receives them as Long keys and values.
     */
    @Throws(Exception::class)
    override fun setSheetMap(map: Map<*, *>) = builder.setSheetMap(map as Map<Long, Long>)
    override fun reserve(width: Int, height: Int) {}
    override fun setAccessLevel(accessLevel: AccessLevel) = builder.setAccessLevelOverride(accessLevel.toKMMAccessLevel())
    override fun setDependenciesEnabled(enabled: Boolean) {}
    override fun setImagesEnabled(enabled: Boolean) {}
    override fun setFormat(column: Int, row: Int, format: String?) = builder.setFormat(format, column, row)
    override fun setFormula(column: Int, row: Int, formula: String) = builder.setFormula(formula, column, row)
    override fun setHyperlink(column: Int, row: Int, hyperlink: Hyperlink) = builder.setHyperlink(hyperlink.toKMMHyperlink(), column, row)
    /**
     * Each flag bit becomes one positional boolean, in the order bit 2, 4, 1, 8, 16. For example,
     * flags = 5 gives false, true, true, false, false. Tags go through toKMMColumnTagSet instead
     * of staying a raw int.
     */
    override fun addColumn(id: Long, sourceId: Long, name: String, description: String?, columnType: ColumnType, tags: Int, flags: Int, width: Int, format: String?) =
        builder.addColumn(
            id,
            sourceId,
            name,
            description,
            columnType.toKMMColumnType(),
            tags.toKMMColumnTagSet(),
            (flags and 2) != 0,
            (flags and 4) != 0,
            (flags and 1) != 0,
            (flags and 8) != 0,
            (flags and 16) != 0,
            width,
            format
        )

    override fun addColumn(sourceId: Long, data: StructuredObject, columnToken: Long, result: ColumnInfo) {}
    override fun addSource(sourceId: Long, dependenciesEnabled: Boolean, imagesEnabled: Boolean, accessLevel: AccessLevel) {}
    override fun setCellValue(col: Int, row: Int, cellValue: Value) = builder.setValue(cellValue.toKMMCellValue(), col, row)
    override fun setProjectCalendar(calendar: ProjectCalendar) {}
    /**
     * Row flags are masked in the order bit 2, 1, 4, 16, and bit 8 is not read. For example, flags
     * = 3 gives true, true, false, false.
     */
    override fun addRow(id: Long, sourceId: Long, name: Int, level: Int, flags: Int, format: String?, condFormat: String?) =
        builder.addRow(id, sourceId, name, level, (flags and 2) != 0, (flags and 1) != 0, (flags and 4) != 0, (flags and 16) != 0, format, condFormat)

    override fun setRowCounts(idx: Int, attachmentCount: Int, commentThreadCount: Int) = builder.setRowCounts(idx, attachmentCount, commentThreadCount)
    override fun listGroupRow(data: StructuredObject, rowToken: Long) {}
    /**
     * All three StructuredObject row overloads add nothing and return NoOp(-2L) rather than an
     * IdResult.
     */
    override fun addRow(data: StructuredObject, rowToken: Long): SheetEngineWrapperResult = SheetEngineWrapperResult.NoOp(-2L)
    override fun addVirtualGroupHeaderRow(data: StructuredObject, rowToken: Long, level: Int): SheetEngineWrapperResult = SheetEngineWrapperResult.NoOp(-2L)
    override fun addResultRow(data: StructuredObject, rowToken: Long, level: Int): SheetEngineWrapperResult = SheetEngineWrapperResult.NoOp(-2L)
    /**
     * Images are registered only after builder.commit() returns. A null emailToImageIdMap skips
     * the loop, and each entry is passed as imageId first and email second.
     */
    override fun commit() {
        builder.commit()

        // Register the sheet's contact images by email
        sheet.emailToImageIdMap?.entries?.forEach { (email, imageId) ->
            Contact.registerImage(imageId, email)
        }
    }

    /**
     * There is nothing to release here, unlike the CPP wrapper, which closes its native builder.
     */
    override fun close() = Unit
}
