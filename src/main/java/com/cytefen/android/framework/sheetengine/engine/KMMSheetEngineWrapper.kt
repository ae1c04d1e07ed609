/*
 * Adapts a shared Sheet model to the SheetEngineWrapper interface, so callers that work with the
 * native smsheet types can read it. Most members forward straight to sheet. Members that return or
 * fill native types convert through the populate/to helpers, and caller-supplied out-objects are
 * filled in place. Edit support is layered: getEditValue and getParser build a ColumnInfo, a
 * format and a calendar, and pass them to the column type or the parser factory. Temporary native
 * objects go to MultiClose, so they are closed when the block ends. Locking goes through
 * sheet.sheetLock, and filtering needs a KMM write lock, which it closes.
 */
package com.cytefen.android.framework.sheetengine.engine

import com.cytefen.android.framework.sheetengine.datatype.KMMSheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.datatype.SheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.filter.SheetFilter
import com.cytefen.android.framework.sheetengine.lockholder.KMMUpdateLockHolderWrapper
import com.cytefen.android.framework.sheetengine.lockholder.KMMWriteLockHolderWrapper
import com.cytefen.android.framework.sheetengine.lockholder.UpdateLockHolderWrapper
import com.cytefen.android.framework.sheetengine.lockholder.WriteLockHolderWrapper
import com.cytefen.android.framework.sheetengine.populateCPPColumnInfo
import com.cytefen.android.framework.sheetengine.populateCPPDisplayValue
import com.cytefen.android.framework.sheetengine.populateCPPRowInfo
import com.cytefen.android.framework.sheetengine.toCPPAccessLevel
import com.cytefen.android.framework.sheetengine.toCPPCellEditability
import com.cytefen.android.framework.sheetengine.toCPPContacts
import com.cytefen.android.framework.sheetengine.toCPPPredecessor
import com.cytefen.android.framework.sheetengine.toCPPProjectCalendar
import com.cytefen.android.framework.sheetengine.toCppEventInfo
import com.cytefen.android.framework.sheetengine.toCppTaskInfo
import com.cytefen.android.framework.sheetengine.toFormattedString
import com.cytefen.android.framework.sheetengine.toKMMColumnTag
import com.cytefen.mobileshared.sheetengine.data.CellEditability
import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.DisplayValue
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.filtering.Filter
import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.ColumnInfo
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.EditValue
import com.cytefen.smsheet.EventInfo
import com.cytefen.smsheet.InputParser
import com.cytefen.smsheet.MultiClose
import com.cytefen.smsheet.ProjectCalendar
import com.cytefen.smsheet.RowInfo
import com.cytefen.smsheet.TaskInfo
import com.cytefen.smsheet.Value

/**
 * Holds no state of its own apart from sheet, so each property reads through to the sheet each
 * time it is accessed.
 */
public class KMMSheetEngineWrapper(@JvmField public val sheet: Sheet) : SheetEngineWrapper {

    override val sheetId: Long
        get() = sheet.sheetId
    override val width: Int
        get() = sheet.width
    override val height: Int
        get() = sheet.height
    override val hasRowHierarchy: Boolean
        get() = sheet.hasRowHierarchy()

    override fun closeSheetEngine() {
        // not required
    }

    override fun markUnableToManuallyClose() {
        // not required
    }

    override fun collectCardLanes(): Array<CardViewLane> {
        return sheet.collectCardLanes().map { KMMCardViewLane(it) }.toTypedArray()
    }

    override fun collectCardLaneRows(lane: CardViewLane): IntArray {
        // If the lane comes from a different CardViewLane implementation, the method returns an
        // empty array instead of throwing.
        val lane: KMMCardViewLane = lane as? KMMCardViewLane ?: return intArrayOf()
        return sheet.collectRowsForCardLane(lane.cardLaneData).toIntArray()
    }

    override val projectCalendar: ProjectCalendar
        get() = sheet.calendar.toCPPProjectCalendar()

    override fun areDependenciesEnabled(sourceId: Long): Boolean {
        return sheet.dependenciesEnabled(sourceId)
    }

    override fun areImagesEnabled(sourceId: Long): Boolean {
        return sheet.imagesEnabled(sourceId)
    }

    override fun getAccessLevel(sourceId: Long): AccessLevel {
        val sheetAccessLevel = sheet.accessLevel(sourceId)
        return sheetAccessLevel.toCPPAccessLevel()
    }

    override fun findRowById(id: Long): Int {
        return sheet.findRowById(id)
    }

    override fun isParentRow(index: Int): Boolean {
        return sheet.isParentRow(index)
    }

    override fun getRow(index: Int, rowInfo: RowInfo) {
        val sheetRowInfo = sheet.getRowAtIndex(index)
        // The access level is looked up by the sheet's own id, not by the row's source id.
        val sheetAccessLevel = sheet.accessLevel(sheetId)
        rowInfo.populateCPPRowInfo(sheetRowInfo, sheetAccessLevel)
    }

    override fun rowIdByIndex(index: Int): Long {
        return sheet.rowIdByIndex(index)
    }

    override fun getParentRowOfRow(index: Int): Int {
        // A null result, meaning the row has no parent, becomes -1 to match the interface
        // contract.
        return sheet.getParentRowOfRow(index) ?: -1
    }

    override fun isEditableRow(index: Int): Boolean {
        return sheet.isEditableRow(index)
    }

    override fun isDeletableRow(index: Int): Boolean {
        return sheet.isDeletableRow(index)
    }

    override fun isMovableRow(index: Int): Boolean {
        return sheet.isMovableRow(index)
    }

    override fun isCommentableRow(index: Int): Boolean {
        return sheet.isCommentableRow(index)
    }

    override fun isBlankRow(rowIndex: Int): Boolean {
        return sheet.isBlankRow(rowIndex)
    }

    override val primaryColumnId: Long
        get() = sheet.primaryColumnId

    override fun findColumnById(id: Long): Int {
        return sheet.findColumnById(id)
    }

    override fun findColumnByTag(tag: Int): Int {
        // Converts the native integer tag into the shared tag type before the lookup.
        return sheet.findColumnByTag(tag.toKMMColumnTag())
    }

    override fun getColumn(index: Int, source: Long, columnInfo: ColumnInfo) {
        val sheetColumnInfo = sheet.getColumnAtIndex(index, source)
        // The column is read for the given source, but the access level still comes from sheetId,
        // as in getRow.
        val accessLevel = sheet.accessLevel(sheetId)
        columnInfo.populateCPPColumnInfo(sheetColumnInfo, accessLevel)
    }

    /**
     * The lock must be a KMMWriteLockHolderWrapper, and a non-null filter must carry a Filter in
     * sheetEngineFilter. Otherwise the casts throw ClassCastException.
     */
    override fun apply(filter: SheetFilter?, lock: WriteLockHolderWrapper) {
        lock as KMMWriteLockHolderWrapper
        if (filter != null) {
            sheet.evalFilter(filter.sheetEngineFilter as Filter, lock.writeLock)
        } else {
            // The null is typed as Filter? so that this call resolves to the same evalFilter
            // overload as the non-null branch, which clears the filter.
            sheet.evalFilter(null as Filter?, lock.writeLock)
        }

        // apply closes the lock it was given, so the caller must not use or close it again
        // afterwards.
        lock.close()
    }

    override fun getValue(columnIndex: Int, rowIndex: Int, result: com.cytefen.smsheet.DisplayValue) {
        val dv = sheet.getValue(columnIndex, rowIndex)
        // Rebuilds text from the raw cell value, its combined format and its message, replacing
        // the sheet's text before the copy. When there is no cell value, the sheet's own text is
        // kept.
        if (dv.cellValue != null) {
            dv.text = toFormattedString(dv.cellValue!!, dv.combinedFormat, dv.message)
        }

        result.populateCPPDisplayValue(dv)
    }

    override fun getJsonValue(columnIndex: Int, rowIndex: Int): SheetDataTypeWrapper {
        val data = sheet.getJsonValue(columnIndex, rowIndex) as MutableMap<String, Any?>
        return KMMSheetDataTypeWrapper(data)
    }

    /**
     * Chooses exactly one representation, in priority order: multi-strings, then contacts, then
     * image, then the typed cell value. If none applies, the Value stays empty. The column type
     * decides how contacts are stored. The caller owns the returned Value, and getEditValue
     * registers it with MultiClose.
     */
    fun DisplayValue.createCPPValue(cppColumnInfo: ColumnInfo): Value {
        val cppValue = Value()

        val multiStrings = multiStrings
        if (multiStrings != null) {
            cppValue.setMultiString(multiStrings.toTypedArray())
        } else {
            val contacts = toCPPContacts()
            val cachedContacts = contacts

            val columType = cppColumnInfo.type
            // When contacts exist and the column type is known, the method returns here even if
            // the column is not a contact list. That case yields an empty Value, and the image and
            // cell value are ignored.
            if (cachedContacts != null && columType != null) {
                if (columType is ColumnType.ContactList) {
                    if (columType.doesAllowMultiple()) {
                        cppValue.setMultiContact(contacts)
                    } else if (cachedContacts.isNotEmpty()) {
                        cppValue.setContact(
                            cachedContacts.first().email,
                            cachedContacts.first().name,
                        )
                    }
                }
                return cppValue
            }

            // An image takes precedence, and the run block handles the cell value only when there
            // is no image.
            image?.let {
                cppValue.setImage(it.imageId, it.width, it.height, it.filename, it.altText)
            }
            ?: run {
                cellValue?.also {
                    // Cell types without a branch fall to else and leave the Value unset.
                    when (it) {
                        // Add all types below as needed
                        is CellValue.BooleanValue ->
                            cppValue.setBoolean(it.boolean)
                        is CellValue.DateTimeValue ->
                            cppValue.setDateTime(it.millisecondsValue)
                        is CellValue.DateValue ->
                            cppValue.setDate(it.millisecondsValue)
                        is CellValue.DoubleValue ->
                            cppValue.setDouble(it.value)
                        is CellValue.ProjectDateValue ->
                            cppValue.setProjectDate(it.millisecondsValue)
                        is CellValue.ProjectDurationValue ->
                            cppValue.setProjectDuration(
                                it.duration.weeks,
                                it.duration.days,
                                it.duration.hours,
                                it.duration.minutes,
                                it.duration.seconds,
                                it.duration.milliseconds.toLong(),
                                it.duration.elapsed
                            )
                        is CellValue.ProjectPredecessorsValue -> {
                            val predecessors =
                                it.projectPredecessors.predecessors.map { predecessor ->
                                    predecessor.toCPPPredecessor()
                                }
                            cppValue.setProjectPredecessors(predecessors.toTypedArray())
                        }
                        is CellValue.StringValue ->
                            cppValue.setString(it.string)
                        else -> {}
                    }
                }
            }
        }

        return cppValue
    }

    /**
     * Order matters here: getColumn must fill cppColumnInfo before createCPPValue reads its type.
     * The column is fetched for the row's sourceId. ColumnInfo, Value and calendar are closed when
     * use ends, but the returned EditValue is not registered with MultiClose, so it belongs to the
     * caller.
     */
    override fun getEditValue(columnIndex: Int, rowIndex: Int): EditValue {
        return MultiClose().use { autoClose ->
            // set up input sources
            val sheetDisplayValue = sheet.getValue(columnIndex, rowIndex)
            val sheetRow = sheet.getRowAtIndex(rowIndex)
            val cppColumnInfo = autoClose.add(ColumnInfo())
            getColumn(columnIndex, sheetRow.sourceId, cppColumnInfo)
            val dataFormat = sheet.effectiveFormat(columnIndex, rowIndex)
            val sheetProjectCalendar = sheet.calendar
            val value = autoClose.add(sheetDisplayValue.createCPPValue(cppColumnInfo))
            val calendar = autoClose.add(sheetProjectCalendar.toCPPProjectCalendar())

            // execute
            cppColumnInfo.type
                .getEditValue(value, dataFormat, calendar, sheetDisplayValue.hyperlink.isActive)
        }
    }

    /**
     * Returns the editability as the native integer code, not the shared enum.
     */
    override fun getCellEditability(columnIndex: Int, rowIndex: Int): Int {
        return sheet.getCellEditabilityAtColumn(columnIndex, rowIndex).toCPPCellEditability()
    }

    override fun isEditableCell(columnIndex: Int, rowIndex: Int): Boolean {
        // Only EDITABLE counts as editable, and every other editability state returns false.
        return when (sheet.getCellEditabilityAtColumn(columnIndex, rowIndex)) {
            CellEditability.EDITABLE -> true
            else -> false
        }
    }

    /**
     * Fills ColumnInfo directly instead of calling getColumn, because isValidated is also read
     * from the same sheetColumnInfo. The parser is not registered with MultiClose, so it outlives
     * the block.
     */
    override fun getParser(columnIndex: Int, rowIndex: Int): InputParser {
        return MultiClose().use { autoClose ->
            // set up input sources
            val sheetRow = sheet.getRowAtIndex(rowIndex)
            val cppColumnInfo = autoClose.add(ColumnInfo())
            val sheetColumnInfo = sheet.getColumnAtIndex(columnIndex, sheetRow.sourceId)
            cppColumnInfo.populateCPPColumnInfo(sheetColumnInfo, sheet.accessLevel(sheetId))
            val dataFormat = sheet.effectiveFormat(columnIndex, rowIndex)
            val calendar = autoClose.add(sheet.calendar.toCPPProjectCalendar())

            // execute
            InputParser.createInputParser(
                cppColumnInfo.type,
                sheetColumnInfo.isValidated,
                dataFormat,
                calendar
            )
        }
    }

    override fun getTaskInfoForRow(rowIndex: Int): TaskInfo? {
        // Returns null when the row has no task info, and the conversion is skipped in that case.
        val kmmTaskInfo = sheet.getTaskInfoForRow(rowIndex)
        return kmmTaskInfo?.toCppTaskInfo()
    }

    override fun getEventInfoForRow(rowIndex: Int): EventInfo? {
        val eventInfo = sheet.getEventInfoForRow(rowIndex)
        return eventInfo?.toCppEventInfo()
    }

    /**
     * lockForRead returns no holder object, so every call must be matched by unlockForRead.
     */
    override fun lockForRead() {
        sheet.sheetLock.lockForRead()
    }

    override fun unlockForRead() {
        sheet.sheetLock.unlockForRead()
    }

    /**
     * Unlike read locking, the update lock is returned as a holder that wraps the result of
     * sheetLock.lockForUpdate.
     */
    override fun lockForUpdate(): UpdateLockHolderWrapper {
        return KMMUpdateLockHolderWrapper(sheet.sheetLock.lockForUpdate())
    }
}
