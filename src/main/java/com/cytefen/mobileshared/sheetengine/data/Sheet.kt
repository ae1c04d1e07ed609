/*
 * Sheet wraps one GridData and answers read queries over it: row and column lookup by id, index or
 * tag, cell values and formats, card lanes, and per-row Gantt task and calendar event data. Nearly
 * every member delegates to the current gridData, which replaceGridData can swap whole, so results
 * follow whichever instance is current at call time. Cell editability comes from running a fixed
 * chain of check functions and returning the first result that is not EDITABLE. Construction also
 * creates the two pending-edit coordinators, which receive this sheet before construction
 * finishes, and a SheetLock.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.data.CellValue.CellImageValue
import com.cytefen.mobileshared.sheetengine.data.CellValue.DateValue
import com.cytefen.mobileshared.sheetengine.data.CellValue.DoubleValue
import com.cytefen.mobileshared.sheetengine.data.CellValue.ProjectDateValue
import com.cytefen.mobileshared.sheetengine.data.CellValue.ProjectDurationValue
import com.cytefen.mobileshared.sheetengine.data.CellValue.ProjectPredecessorsValue
import com.cytefen.mobileshared.sheetengine.data.cards.CardLaneData
import com.cytefen.mobileshared.sheetengine.editor.async.DefaultPendingEditCoordinator
import com.cytefen.mobileshared.sheetengine.editor.async.DefaultPendingEditSheetCoordinator
import com.cytefen.mobileshared.sheetengine.editor.async.PendingEditCoordinator
import com.cytefen.mobileshared.sheetengine.editor.async.PendingEditSheetCoordinator
import com.cytefen.mobileshared.sheetengine.exceptions.BadStateException
import com.cytefen.mobileshared.sheetengine.exceptions.InvalidDataException
import com.cytefen.mobileshared.sheetengine.filtering.Filter
import com.cytefen.mobileshared.sheetengine.locking.SheetLock
import com.cytefen.mobileshared.sheetengine.locking.SheetWriteLockHolder
import com.cytefen.mobileshared.sheetengine.util.UnixDuration
import com.cytefen.mobileshared.util.ClientErrorReporter
import com.cytefen.mobileshared.util.ErrorReporter

/**
 * A wrapper for a parsed sheet.
 */
@Suppress("unused")
class Sheet internal constructor(
    val sheetId: Long,
    val type: SheetType,
    currentUserAliases: List<Contact>,
    internal val errorReporter: ErrorReporter
) {
    /**
     * Public constructor that supplies the shared ClientErrorReporter; a different reporter can
     * only be passed through the internal primary constructor.
     */
    constructor(sheetId: Long, type: SheetType, currentUserAliases: List<Contact>) :
        this(sheetId, type, currentUserAliases, ClientErrorReporter.shared)

    /**
     * The parsed data of the sheet
     */
    internal var gridData = GridData(
        primaryId = sheetId,
        hasDuplicateColumnNames = hasDuplicateColumnNames(),
        trackPredecessors = trackPredecessors(),
        requiresPrimaryColumn = requiresPrimaryColumn(),
        accessLevel = AccessLevel.OWNER,
        currentUserAliases = currentUserAliases,
        errorReporter = errorReporter
    )

    /**
     * The sheet coordinator below casts this to DefaultPendingEditCoordinator and keeps that
     * instance, so reassigning this property later does not change the instance the sheet
     * coordinator holds.
     */
    internal var pendingEditCoordinator: PendingEditCoordinator = DefaultPendingEditCoordinator(sheet = this)

    /**
     * Coordinates pending edits at the sheet level.
     */
    val pendingEditSheetCoordinator: PendingEditSheetCoordinator =
        DefaultPendingEditSheetCoordinator(sheet = this, pendingEditCoordinator as DefaultPendingEditCoordinator)

    /**
     * Lock guarding access to the sheet data.
     */
    val sheetLock: SheetLock = SheetLock()

    /**
     * These getters read gridData on every call rather than caching, so they reflect a GridData
     * installed by replaceGridData.
     */
    internal val sheetDataTimestamps get() = gridData.sheetDataTimestamps

    internal fun getCurrentUserAliases() = gridData.currentUserAliases

    val emailToImageIdMap get() = gridData.emailToImageIdMap

    val calendar get() = gridData.calendar

    val width: Int
        get() = gridData.width
    val height: Int
        get() = gridData.height

    val primaryColumnId get() = gridData.primaryColumnId

    /**
     * An index outside rows yields 0L rather than an exception.
     */
    fun rowIdByIndex(index: Int): Long = gridData.rows.getOrNull(index)?.id ?: 0L

    /**
     * Returns -1 when the id is not found; otherwise the found index converted with toInt.
     */
    fun findRowById(id: Long): Int = gridData.findRowById(id)?.toInt() ?: -1

    fun findColumnById(id: Long): Int = gridData.findColumnById(id)?.toInt() ?: -1

    /**
     * Two lookups: tag to column id, then id to index; if either yields null the result is -1.
     */
    fun findColumnByTag(tag: ColumnTag): Int {
        gridData.findColumnByTag(tag)?.let { columnId ->
            gridData.findColumnById(columnId)?.let { columnIndex -> return columnIndex }
        }
        return -1
    }

    /**
     * Every type other than SHEET allows duplicate column names.
     */
    fun hasDuplicateColumnNames() = type != SheetType.SHEET

    /**
     * Only REPORT lacks hierarchy and only REPORT is multi-source, so these two always return
     * opposite values.
     */
    fun canHaveHierarchy() = type != SheetType.REPORT

    fun isMultiSource() = type == SheetType.REPORT

    fun accessLevel(sourceId: DataSourceId) = gridData.getSource(sourceId).accessLevel

    fun dependenciesEnabled(sourceId: DataSourceId) = gridData.dependenciesEnabled(sourceId)

    fun imagesEnabled(sourceId: DataSourceId) = gridData.imagesEnabled(sourceId)

    fun getValue(columnIndex: Int, rowIndex: Int) = gridData.getValue(columnIndex, rowIndex)

    /**
     * Builds the JSON payload for editing one cell, in the order value keys, hyperlink, columnId,
     * format, strict, cardLocation; the row is read before the formula check, so it must exist.
     */
    fun getJsonValue(columnIndex: Int, rowIndex: Int): Map<String, Any?> {
        val cell = gridData.getCell(columnIndex, rowIndex)
        val row = gridData.rows[rowIndex]
        val column = gridData.getColumn(columnIndex, row.sourceId)
        // This check comes before the image check, so an image cell that has a formula throws
        // instead of returning an empty map.
        if (cell.hasFormula()) {
            throw BadStateException("Formula editing is not supported")
        }
        val map = LinkedHashMap<String, Any?>()
        // Image cells produce no editable JSON value
        if (cell.value is CellImageValue) {
            return map
        }
        cell.value.storeInJson(map)
        cell.hyperlink?.let { map["hyperlink"] = it.createJson() }
        map["columnId"] = column.id
        cell.format?.let { map["format"] = it.encodeToString() }
        map["strict"] = false
        // For the column that drives card lanes, the position is given relative to the previous
        // row in the lane, or as toTop when the cell has no previous row.
        if (column.id == gridData.cards.columnId) {
            map["cardLocation"] = cell.prevRowIdInLane?.let { mapOf("siblingId" to it) }
                ?: mapOf("toTop" to true)
        }
        return map
    }

    fun getRowAtIndex(index: Int) = gridData.ensureValidRow(index).let { gridData.rows[index] }

    fun effectiveFormat(columnIndex: Int, rowIndex: Int) = gridData.getFullFormat(columnIndex, rowIndex)

    /**
     * The source's mapped column takes precedence; the plain grid column at that index is the
     * fallback.
     */
    fun getColumnAtIndex(index: Int, source: DataSourceId): Column {
        gridData.ensureValidColumn(index)
        return gridData.getSource(source).getMappedColumn(index) ?: gridData.getColumn(index)
    }

    fun childCountOfRow(index: Int): Int = gridData.getChildCount(index)

    fun isParentRow(index: Int) = gridData.isParentRow(index)

    fun getParentRowOfRow(index: Int): Int? = gridData.ensureValidRow(index).let { gridData.getParentRow(index) }

    /**
     * Reads the Gantt-tagged cells through mainSource rather than the row's own source; returns
     * null for group headings and when neither a start nor an end date is found.
     */
    fun getTaskInfoForRow(index: Int): TaskInfo? {
        gridData.ensureValidRow(index)
        val row = gridData.getRow(index)
        if (row.isGroupHeading) {
            return null
        }
        val source = gridData.mainSource
        var hasChildren = gridData.rowHasChildren(index)

        // Get TaskInfo Start and End Date
        var taskStartDate: ProjectDateValue? =
            when (val value = getCellValueUsingColumnTag(index, ColumnTag.GANTT_START_DATE, source)) {
                is ProjectDateValue -> value
                is DateValue -> ProjectDateValue(
                    value.millisecondsValue + gridData.calendar.workdayStart.millisecondsValue
                )
                else -> null
            }
        // A plain date end is moved to one second before workday end; for example a date at
        // midnight with workdayEnd of 17:00 becomes 16:59:59 that day. A plain start date gets
        // workdayStart added.
        var taskEndDate: ProjectDateValue? =
            when (val value = getCellValueUsingColumnTag(index, ColumnTag.GANTT_END_DATE, source)) {
                is ProjectDateValue -> value
                is DateValue -> ProjectDateValue(
                    value.millisecondsValue +
                        gridData.calendar.workdayEnd.millisecondsValue -
                        UnixDuration.seconds(1).millisecondsValue
                )
                else -> null
            }
        if (taskEndDate == null && taskStartDate == null) {
            return null
        }
        // Get TaskInfo isMilestone; a date-valued duration collapses the task to its start date
        val isMilestone = if (source.dependenciesEnabled) {
            when (val value = getCellValueUsingColumnTag(index, ColumnTag.GANTT_DURATION, source)) {
                is ProjectDurationValue -> value.duration.isMilestone()
                is DateValue -> {
                    taskEndDate = taskStartDate
                    true
                }
                null -> false
                else -> false
            } && !hasChildren
        } else {
            !hasChildren && taskStartDate != null && taskEndDate != null && taskStartDate == taskEndDate
        }

        // Get TaskInfo Progress
        val progressValue = getCellValueUsingColumnTag(index, ColumnTag.GANTT_PERCENT_COMPLETE, source)
        // Any non-double progress, including an empty cell, counts as 0.0.
        val progress = if (progressValue is DoubleValue) progressValue.value else 0.0

        // Get TaskInfo Predecessors
        val predValue = getCellValueUsingColumnTag(index, ColumnTag.GANTT_PREDECESSOR, source)
        // Predecessors flagged invalid are dropped; a non-predecessor value gives an empty list.
        val predecessors =
            if (predValue is ProjectPredecessorsValue) {
                predValue.projectPredecessors.predecessors
                    .filter { p -> !p.invalid }
                    .map { ProjectDependency(it.rowIndex, it.type, it.inCriticalPath) }
            } else {
                listOf()
            }

        // Get TaskInfo in critical path
        val inCriticalPath = row.inCriticalPath
        val taskColor = row.taskColor
        return TaskInfo(
            taskStartDate,
            taskEndDate,
            isMilestone,
            progress,
            predecessors,
            inCriticalPath,
            taskColor
        )
    }

    /**
     * Mirrors getTaskInfoForRow, but a ProjectDateValue converts to a DateValue with the same
     * milliseconds, with no workday adjustment; one date may be null as long as the other is
     * present.
     */
    fun getEventInfoForRow(index: Int): EventInfo? {
        gridData.ensureValidRow(index)
        val row = gridData.getRow(index)
        if (row.isGroupHeading) {
            return null
        }
        val source = gridData.mainSource

        // Get EventInfo Start and End Dates
        var eventStartDateValue: DateValue? =
            when (val value = getCellValueUsingColumnTag(index, ColumnTag.CALENDAR_START_DATE, source)) {
                is ProjectDateValue -> DateValue(value.millisecondsValue)
                is DateValue -> value
                else -> null
            }
        var eventEndDateValue: DateValue? =
            when (val value = getCellValueUsingColumnTag(index, ColumnTag.CALENDAR_END_DATE, source)) {
                is ProjectDateValue -> DateValue(value.millisecondsValue)
                is DateValue -> value
                else -> null
            }
        if (eventEndDateValue == null && eventStartDateValue == null) {
            return null
        }
        val color = row.taskColor
        return EventInfo(eventStartDateValue, eventEndDateValue, color)
    }

    fun hasRowHierarchy(): Boolean = gridData.hasRowHierarchy()

    fun getCellEditabilityAtColumn(columnIndex: Int, rowIndex: Int): CellEditability =
        getEditability(columnIndex, rowIndex)

    fun isEditableRow(index: Int) = gridData.isEditableRow(index)

    fun isDeletableRow(index: Int) = gridData.isDeletableRow(index)

    fun isMovableRow(index: Int) = gridData.isMovableRow(index)

    fun isBlankRow(rowIndex: Int) = gridData.isBlankRow(rowIndex)

    fun isCommentableRow(index: Int) = gridData.isCommentableRow(index)

    /**
     * Checks run in a fixed order and the first non-EDITABLE result wins; for example an editor on
     * a locked formula cell gets LOCKED, not HAS_FORMULA.
     */
    fun getEditability(columnIndex: Int, rowIndex: Int): CellEditability {
        if (columnIndex >= width || rowIndex >= height) {
            return CellEditability.NOT_IN_GRID
        }

        val row = gridData.getRow(rowIndex)
        val source = gridData.getSource(row.sourceId)
        val column = source.getMappedColumn(columnIndex)

        val currentCell = gridData.getCell(columnIndex, rowIndex)
        // No mapped column means the row's source sheet lacks this column; the cell was already
        // fetched above and is not used in that case.
        if (column == null) {
            // column is not in the source sheet
            return CellEditability.NOT_IN_SOURCE_SHEET
        }

        checkForLocks(column, row, source.accessLevel).let { rv ->
            if (rv != CellEditability.EDITABLE) {
                return rv
            }
        }

        checkAccessLevel(source.accessLevel).let { rv ->
            if (rv != CellEditability.EDITABLE) {
                return rv
            }
        }

        checkSystemType(column).let { rv ->
            if (rv != CellEditability.EDITABLE) {
                return rv
            }
        }

        checkSyntheticStatus(column).let { rv ->
            if (rv != CellEditability.EDITABLE) {
                return rv
            }
        }

        checkBaselines(column).let { rv ->
            if (rv != CellEditability.EDITABLE) {
                return rv
            }
        }

        // The Gantt check uses this sheet's type, not the source's, and runs only when the row's
        // source has dependencies enabled.
        if (source.dependenciesEnabled) {
            checkGantt(column, type).let { rv ->
                if (rv != CellEditability.EDITABLE) {
                    return rv
                }
            }
        }

        checkFormula(column, currentCell).let { rv ->
            if (rv != CellEditability.EDITABLE) {
                return rv
            }
        }

        checkInboundLink(currentCell).let { rv ->
            if (rv != CellEditability.EDITABLE) {
                return rv
            }
        }

        checkReportHeading(row).let { rv ->
            if (rv != CellEditability.EDITABLE) {
                return rv
            }
        }

        return CellEditability.EDITABLE
    }

    /**
     * Requires a write-lock holder, so callers must hold the sheet's write lock to evaluate a
     * filter.
     */
    fun evalFilter(filter: Filter?, lock: SheetWriteLockHolder) = gridData.evalFilter(filter, lock)

    /**
     * Each lane becomes CardLaneData with its option index, the value from cards.calculate, and
     * its list position, which collectRowsForCardLane later uses as the lane index.
     */
    fun collectCardLanes(): List<CardLaneData> {
        val cards = gridData.cards
        if (cards.cardLanes.size == 0) return listOf()
        return cards.cardLanes.mapIndexed { laneIndex, lane ->
            CardLaneData(lane.optionIndex, cards.calculate(gridData, lane), laneIndex)
        }
    }

    /**
     * A lane index at or past the lane count throws; a lane with rowCount zero returns empty
     * without visiting rows, otherwise row indices are collected in the order forEachRowInLane
     * gives them.
     */
    fun collectRowsForCardLane(cardLane: CardLaneData): List<Int> {
        val cards = gridData.cards
        if (cardLane.laneIndex >= cards.cardLanes.size) throw IllegalArgumentException("invalid lane index")
        val lane = cards.cardLanes[cardLane.laneIndex]
        if (lane.rowCount == 0) return listOf()
        val rowIndexList = ArrayList<Int>()
        cards.forEachRowInLane(gridData, lane) { rowIndex -> rowIndexList.add(rowIndex) }
        return rowIndexList
    }

    /**
     * Returns null when the source has no column with the tag; throws InvalidDataException when
     * the tag resolves to a column id that has no index in the source.
     */
    fun getCellValueUsingColumnTag(rowIndex: Int, columnTag: ColumnTag, source: GridSource): CellValue? {
        source.findColumnByTag(columnTag)?.let { columnId ->
            source.getColumnIndex(columnId)?.let { columnIndex ->
                return gridData.getCell(GridPoint(rowIndex = rowIndex, columnIndex = columnIndex)).value
            }
            throw InvalidDataException("Inconsistent sheet")
        }
        return null
    }

    /**
     * Every delegating member reads the new instance after this call.
     */
    internal fun replaceGridData(gridData: GridData) {
        this.gridData = gridData
    }

    internal fun setUserDataForRow(index: Int, userData: UserData) {
        gridData.getRow(index).userData = userData
    }

    internal fun setRowCounts(index: Int, attachmentCount: Int, commentThreadCount: Int) {
        gridData.setRowCounts(index, attachmentCount, commentThreadCount)
    }

    fun trackPredecessors(): Boolean = type == SheetType.SHEET

    fun requiresPrimaryColumn(): Boolean = type != SheetType.SNIPPET

    /**
     * A lock on either the column or the row blocks anyone below ADMIN, relying on AccessLevel's
     * ordering.
     */
    fun checkForLocks(column: Column, row: Row, accessLevel: AccessLevel) = when {
        (column.isLocked || row.isLocked) && accessLevel < AccessLevel.ADMIN ->
            CellEditability.LOCKED
        else ->
            CellEditability.EDITABLE
    }

    /**
     * Any level below EDITOR is treated as viewer.
     */
    fun checkAccessLevel(accessLevel: AccessLevel) = when {
        accessLevel < AccessLevel.EDITOR -> CellEditability.VIEWER
        else -> CellEditability.EDITABLE
    }

    fun checkSystemType(column: Column) = when {
        column.type.systemType != SystemColumnType.NONE -> CellEditability.SYSTEM_COLUMN
        else -> CellEditability.EDITABLE
    }

    fun checkSyntheticStatus(column: Column) = when {
        column.tags.contains(ColumnTag.REPORT_SHEET_LINK) -> CellEditability.SYNTHETIC_COLUMN
        else -> CellEditability.EDITABLE
    }

    /**
     * Predecessor columns are read-only outside SHEET type; end-date columns are read-only for
     * every type whenever this check runs.
     */
    fun checkGantt(column: Column, sheetType: SheetType) = when {
        column.tags.contains(ColumnTag.GANTT_PREDECESSOR) && sheetType != SheetType.SHEET ->
            CellEditability.PREDECESSOR_NON_SHEET
        column.tags.contains(ColumnTag.GANTT_END_DATE) ->
            CellEditability.GANTT_END_DATE
        else ->
            CellEditability.EDITABLE
    }

    /**
     * Either a formula on the cell or a formula column blocks editing; with a null cell only the
     * column decides.
     */
    fun checkFormula(column: Column, currentCell: Cell?) = when {
        currentCell?.hasFormula() == true || column.isFormula ->
            CellEditability.HAS_FORMULA
        else ->
            CellEditability.EDITABLE
    }

    /**
     * Any one of the three baseline tags makes the column read-only.
     */
    fun checkBaselines(column: Column) = when {
        listOf(ColumnTag.BASELINE_END_DATE, ColumnTag.BASELINE_START_DATE, ColumnTag.BASELINE_VARIANCE)
            .any { column.tags.contains(it) } ->
            CellEditability.BASELINE_COLUMN
        else ->
            CellEditability.EDITABLE
    }

    /**
     * A null cell never counts as having an inbound link.
     */
    fun checkInboundLink(currentCell: Cell?) = when {
        currentCell?.hasInboundLink() == true -> CellEditability.HAS_INBOUND_LINK
        else -> CellEditability.EDITABLE
    }

    /**
     * Group heading rows are read-only in every column.
     */
    fun checkReportHeading(currentRow: Row) = when {
        currentRow.isGroupHeading -> CellEditability.REPORT_HEADING
        else -> CellEditability.EDITABLE
    }
}
