/*
 * Applies server and processed grid events, plus row JSON, to a Sheet's grid data while a write
 * lock is held. start or startWithLock installs the lock holder. updateSheetWithEventData then
 * checks the batch, sorts it and dispatches each event to a handler for row insert, update or
 * delete, cell changes or row structure. Each handler records what it changed in a shared change
 * list. Per-row-attribute and per-cell timestamps in sheetDataTimestamps let older events be
 * skipped. commit rebuilds cards, releases a lock it owns and clears the change state so the
 * updater can be started again.
 */
package com.cytefen.mobileshared.sheetengine

import co.touchlab.kermit.Logger

import com.cytefen.mobileshared.sheetengine.SheetUpdater.RowChange
import com.cytefen.mobileshared.sheetengine.SheetUpdater.RowChangeType
import com.cytefen.mobileshared.sheetengine.SheetUpdater.RowStructureChange
import com.cytefen.mobileshared.sheetengine.SheetUpdater.SheetChange
import com.cytefen.mobileshared.sheetengine.data.Cell
import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.ChangeDescriptor
import com.cytefen.mobileshared.sheetengine.data.GridPoint
import com.cytefen.mobileshared.sheetengine.data.Row
import com.cytefen.mobileshared.sheetengine.data.RowAttributeName
import com.cytefen.mobileshared.sheetengine.data.RowType
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.data.createCellAndAddToMap
import com.cytefen.mobileshared.sheetengine.data.createFromJsonObject
import com.cytefen.mobileshared.sheetengine.editor.async.CellInfo
import com.cytefen.mobileshared.sheetengine.events.GridRefreshRequiredException
import com.cytefen.mobileshared.sheetengine.events.data.BatchedGridEventData
import com.cytefen.mobileshared.sheetengine.events.data.ProcessedCellEventData
import com.cytefen.mobileshared.sheetengine.events.data.ProcessedEventData
import com.cytefen.mobileshared.sheetengine.events.data.RowDeleteEventData
import com.cytefen.mobileshared.sheetengine.events.data.RowInsertEventData
import com.cytefen.mobileshared.sheetengine.events.data.RowStructureUpdate
import com.cytefen.mobileshared.sheetengine.events.data.RowUpdateEventData
import com.cytefen.mobileshared.sheetengine.events.data.ServerGridEventData
import com.cytefen.mobileshared.sheetengine.events.data.ServerRowEventData
import com.cytefen.mobileshared.sheetengine.events.sorting.detectEventsReferencingNonExistingRows
import com.cytefen.mobileshared.sheetengine.events.sorting.getSortedEvents
import com.cytefen.mobileshared.sheetengine.exceptions.BadStateException
import com.cytefen.mobileshared.sheetengine.locking.SheetWriteLockHolder
import com.cytefen.mobileshared.sheetengine.util.ensureMap
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureArrayValue

internal class DefaultSheetUpdater(val sheet: Sheet): SheetUpdater {

    /**
     * Null means not started; set by start or startWithLock and reset to null by commit.
     */
    private var lockHolder: SheetWriteLockHolder? = null
    /**
     * When true, the caller owns the lock, so commit leaves it open instead of closing it.
     */
    private var isUsingExternalLockHolder = false
    override val changes = ChangeDescriptor()
    /**
     * Changes recorded by the event handlers; emptied by commit, so read them before committing.
     */
    private var _sheetDataChangesDueToEvents = mutableListOf<SheetChange>()
    /**
     * Row ids that already have a MODIFIED_CELLS entry in this cycle, so a row with many updated
     * cells is reported once.
     */
    private var rowsIdsWithUpdatedCellsDueToEvents = mutableSetOf<Long>()

    override fun updateSheetWithEventData(batchedGridEventData: BatchedGridEventData) {
        try {
            // Runs before anything is applied, so a batch naming a missing row changes nothing
            // before it fails.
            batchedGridEventData.detectEventsReferencingNonExistingRows(sheet) // this will throw if any rows are missing
            val eventData = batchedGridEventData.getSortedEvents(sheet)
            // Events that are neither server nor processed events are skipped here without error.
            eventData.forEach { eventItem ->
                if (eventItem is ServerGridEventData) {
                    handleServerEventData(eventItem)
                } else if (eventItem is ProcessedEventData) {
                    handleProcessedEventData(eventItem)
                }
            }

            // Validate grid data against row structure events here.
            eventData.forEach { it.validate(sheet) }
        } catch (e: Exception) {
            // Any failure, from dispatch or validation, is logged and rethrown as a refresh
            // request for this sheet. Edits already made to the sheet before the failure stay in
            // place.
            Logger.e(e) { "Error while applying event changes to sheet. Error: ${e.message}" }
            throw GridRefreshRequiredException(sheet.sheetId)
        }
    }

    /**
     * Returns a copy, so a later commit or event does not change the list the caller holds.
     */
    override fun getSheetDataChangesDueToEvents(): List<SheetChange> = _sheetDataChangesDueToEvents.toList()

    /**
     * Creates its own holder from the sheet lock; commit is what closes it.
     */
    override fun start() {
        if (lockHolder != null) {
            throw BadStateException("Updater already started")
        }
        lockHolder = SheetWriteLockHolder(sheet.sheetLock.lock)
    }

    /**
     * Unlike start, this adopts a holder owned by the caller, which must release it itself.
     */
    override fun startWithLock(lock: SheetWriteLockHolder) {
        if (lockHolder != null) {
            throw BadStateException("Updater already started")
        }
        lockHolder = lock
        isUsingExternalLockHolder = true

    }

    /**
     * With indexValid the given index is trusted: a row there with a negative id takes the JSON
     * row's id, and any other id mismatch throws. Without it the row is looked up by id, and an
     * unknown id returns with nothing changed.
     */
    private fun updateRow(rowIndex: Int, indexValid: Boolean, rowJson: Map<*, *>) {
        ensureStarted()

        val gridData = sheet.gridData
        // The parsed Row is only a source of values; the existing row object at localRowIndex is
        // the one updated.
        val newRow = Row.createFromJsonObject(rowJson, sheet.canHaveHierarchy(), gridData)

        val localRowIndex: Int
        val sourceId: Long

        if (indexValid) {
            val origRow = gridData.getRow(rowIndex)
            if (origRow.id < 0) {
                gridData.assignRowId(rowIndex, newRow.id)
            } else if (origRow.id != newRow.id) {
                throw IllegalArgumentException("JSON doesn't match the row")
            }
            localRowIndex = rowIndex
            // The source id is kept to resolve cell column ids below, since findColumnById takes
            // it.
            sourceId = origRow.sourceId
        } else {
            val index = gridData.findRowById(newRow.id) ?: return
            localRowIndex = index
            sourceId = gridData.getRow(localRowIndex).sourceId
        }

        sheet.gridData.updateRow(
            localRowIndex,
            isCollapsed = newRow.isCollapsed,
            isLocked = newRow.isLocked,
            inCriticalPath = newRow.inCriticalPath,
            isHiddenByFilter = newRow.isHiddenByFilter,
            isGroupHeading = newRow.isGroupHeading,
            format = newRow.format,
            conditionalFormat = newRow.conditionalFormat,
            modifiedAt = newRow.modifiedAt)

        // Without a cells array only the row attributes are updated.
        findAndEnsureArrayValue(rowJson, "cells")?.let {
            val cellObjects = it
                .filterNotNull()
                .toList()

            for (cellJson in cellObjects) {
                // One entry in each map
                val cellMap = mutableMapOf<Long, Cell>()
                // The helper puts the parsed cell into the map keyed by column id, so the single
                // entry gives both the cell and its column.
                Cell.createCellAndAddToMap(ensureMap(cellJson), cellMap)
                val newCell = cellMap.values.first()
                val cellColumnId = cellMap.keys.first().toLong()

                // Cells whose column cannot be resolved for this source are skipped.
                gridData.findColumnById(cellColumnId, sourceId)?.let { columnIndex ->
                    val point = GridPoint(localRowIndex, columnIndex)
                    // Formula cells go through setPseudoFormula and others through setCellValue.
                    // Both return the stored cell, which then receives the display properties
                    // below.
                    val origCell: Cell = if (newCell.hasFormula()) {
                        sheet.gridData.setPseudoFormula(point, newCell.value, newCell.formula!!)
                    } else {
                        setCellValue(point, newCell.value)
                    }
                    // A JSON cell without a format clears the existing format instead of keeping
                    // it.
                    origCell.format = if (newCell.hasFormat()) newCell.format else null
                    origCell.conditionalFormat = newCell.conditionalFormat
                    origCell.prevRowIdInLane = newCell.prevRowIdInLane
                    origCell.hyperlink = newCell.hyperlink
                    origCell.links = newCell.links
                }
            }
        }
        // Recorded even when no cell matched, because the row attributes were still rewritten.
        changes.addWholeRow(newRow.id)
    }

    /**
     * A negative index means the row is located by id; the 0 passed then is never read.
     */
    override fun updateRowAt(index: Int, rowJson: Map<*, *>) {
        if (index >= 0) {
            updateRow(index, true, rowJson)
        } else {
            updateRow(0, false, rowJson)
        }
    }

    override fun setRowCounts(index: Int, attachmentCount: Int, commentThreadCount: Int) {
        sheet.setRowCounts(index, attachmentCount, commentThreadCount)
    }

    override fun commit() {
        if (lockHolder == null) throw BadStateException("Lock is not held")
        sheet.gridData.buildCards() // We need this after any changes to the sheet.
        // Cards are rebuilt before a self-owned lock is released, so readers never see rows
        // without rebuilt cards.
        if (!isUsingExternalLockHolder) lockHolder!!.close()
        // Clearing here loses any unread event changes, so getSheetDataChangesDueToEvents must be
        // called first.
        _sheetDataChangesDueToEvents.clear()
        rowsIdsWithUpdatedCellsDueToEvents.clear()
        lockHolder = null
        isUsingExternalLockHolder = false
    }

    private fun ensureStarted() {
        if (lockHolder == null) throw BadStateException("Updater not started")
    }

    /**
     * Other processed event types are ignored.
     */
    private fun handleProcessedEventData(eventData: ProcessedEventData) {
        if (eventData is ProcessedCellEventData) {
            handleCellEvent(eventData)
        } else if (eventData is RowStructureUpdate) {
            handleRowStructureUpdateEvent(eventData)
        }
    }

    /**
     * Only row events are supported; any other server event throws, which updateSheetWithEventData
     * turns into a refresh request.
     */
    private fun handleServerEventData(eventData: ServerGridEventData) {
        when (eventData) {
            is ServerRowEventData -> {
                handleServerRowEvent(eventData)
            }
            else -> {
                throw IllegalArgumentException("The sheet updater is not handling ${eventData::class.simpleName}.")
            }
        }
    }

    /**
     * Locked, format and level are each applied only when present and when the event timestamp is
     * at least that attribute's stored timestamp, which is then advanced. An equal timestamp still
     * applies. A row that is not found is ignored.
     */
    private fun handleUpdateRowEvent(eventData: RowUpdateEventData) {
        val rowIndex = sheet.gridData.findRowById(eventData.rowId) ?: return
        val origRow = sheet.gridData.getRow(rowIndex)

        eventData.locked?.let { updatedLockedValue ->

            val lastUpdateTimestampForRowAttribute = sheet.sheetDataTimestamps.timestampForRowAttribute(
                eventData.rowId, RowAttributeName.LOCKED
            )

            if (eventData.timestamp >= lastUpdateTimestampForRowAttribute) {
                // if the event timestamp is newer, update locked state and save the event timestamp
                origRow.isLocked = updatedLockedValue

                sheet.sheetDataTimestamps.updateTimestampForRowAttribute(
                    origRow.id, RowAttributeName.LOCKED, eventData.timestamp
                )
            }

        }

        eventData.format?.let { rowFormat ->

            val lastUpdateTimestampForRowAttribute = sheet.sheetDataTimestamps.timestampForRowAttribute(
                eventData.rowId, RowAttributeName.FORMAT
            )

            if (eventData.timestamp >= lastUpdateTimestampForRowAttribute) {
                // if the event timestamp is newer, update format state and save the event timestamp
                origRow.format = rowFormat

                sheet.sheetDataTimestamps.updateTimestampForRowAttribute(
                    origRow.id, RowAttributeName.FORMAT, eventData.timestamp
                )
            }

        }

        eventData.currentPosition?.let {
            position ->

            position.level?.let { updatedRowLevel ->

                val lastUpdateTimestampForRowAttribute = sheet.sheetDataTimestamps.timestampForRowAttribute(
                    eventData.rowId, RowAttributeName.LEVEL
                )

                if (eventData.timestamp >= lastUpdateTimestampForRowAttribute) {
                    // The level is applied as a relative indent. For example, a row at level 1
                    // moved to level 3 gives a delta of 2, and a move to level 0 gives -1.
                    val delta = updatedRowLevel.toInt() - origRow.level
                    sheet.gridData.indentRow(rowIndex, distance = delta)

                    sheet.sheetDataTimestamps.updateTimestampForRowAttribute(
                        origRow.id, RowAttributeName.LEVEL, eventData.timestamp
                    )
                }

            }

        }

        // Recorded even if every attribute was skipped as stale.
        _sheetDataChangesDueToEvents.add(
            RowChange(origRow.id, RowChangeType.MODIFIED)
        )
    }

    /**
     * An insert for a row id that already exists is dropped. The rowIndex and level non-null
     * assertions throw when the position lacks them, which ends in a refresh request.
     */
    private fun handleInsertRowEvent(eventData: RowInsertEventData) {
        val newRow = if (sheet.gridData.findRowById(eventData.rowId) != null) {
            // The row already exists in the sheet, nothing to insert
            return
        } else {
            // Both position-derived arguments are the event's zero-based rowIndex plus one, so
            // rowIndex 4 gives 5.
            Row(
                eventData.rowId, eventData.gridId, eventData.currentPosition.rowIndex!! + 1,
                eventData.currentPosition.rowIndex + 1,
                eventData.currentPosition.level!!, false, false, false, false, false,
                eventData.format, null, RowType.DEFAULT,
                modifiedAt = eventData.timestamp
            )
        }

        val destRowIndex = findInsertDestination(eventData.previousSiblingRowId, eventData.parentRowId)
        if (destRowIndex != null) {
            sheet.gridData.insertRowUnsafe(destRowIndex, newRow)
            // Stores the row's modifiedAt as its load-time timestamp, which the timestamp store
            // tracks separately from the attribute timestamps.
            sheet.sheetDataTimestamps.updateModifiedAtTimestampWhenRowWasLoaded(
                newRow.id,
                newRow.modifiedAt
            )
            _sheetDataChangesDueToEvents.add(
                RowChange(
                    newRow.id, RowChangeType.INSERTED
                )
            )
            // The row list changed shape, so cards are told to update their row positions.
            sheet.gridData.cards.notifyChangeInRowList()
        }
    }

    private fun handleServerRowEvent(eventData: ServerRowEventData) {
        when (eventData) {
            is RowInsertEventData -> {
                handleInsertRowEvent(eventData)
            }

            is RowUpdateEventData -> {
                handleUpdateRowEvent(eventData)
            }

            is RowDeleteEventData -> {
                // Deleting a row that is not in the grid is ignored and records no change.
                sheet.gridData.findRowById(eventData.rowId)?.let { rowIndex ->
                    sheet.gridData.deleteRow(rowIndex)
                    _sheetDataChangesDueToEvents.add(
                        RowChange(eventData.rowId, RowChangeType.DELETED)
                    )
                    sheet.gridData.cards.notifyChangeInRowList()
                }
            }
        }
    }

    /**
     * A cell event older than the cell's stored timestamp is dropped; an equal one applies. If the
     * cell has a pending local edit, the live cell is left alone. A copy gets the event data and
     * is handed to the pending-edit coordinator as the confirmed value, and the cell timestamp is
     * not advanced in that case.
     */
    private fun handleCellEvent(eventData: ProcessedCellEventData) {
        val lastUpdateTimestampForCell = sheet.sheetDataTimestamps.timestampForCell(eventData.rowId,eventData.columnId)
        if (eventData.timestamp < lastUpdateTimestampForCell) {
            return
        }
        val rowIndex = sheet.gridData.findRowById(eventData.rowId) ?: return
        val origRow = sheet.gridData.getRow(rowIndex)
        val colIndex = sheet.gridData.findColumnById(eventData.columnId, origRow.sourceId) ?: return

        val origCell = sheet.gridData.getCell(GridPoint(rowIndex, colIndex))

        val cellLocation = eventData.cellLocation()
        if (sheet.pendingEditCoordinator.isPendingEditCell(cellLocation)) {
            origCell.copy().also { cell ->
                eventData.updateWithData(cell)
                sheet.pendingEditCoordinator.overrideConfirmedCellAt(cellLocation, CellInfo(cell, eventData.timestamp))
            }
        } else {
            sheet.sheetDataTimestamps.updateTimestampForCell(eventData.rowId,eventData.columnId, eventData.timestamp)
            eventData.updateWithData(origCell)
            sheet.gridData.cards.notifyChange(sheet.gridData, GridPoint(rowIndex, colIndex))

            // The set's add returns false for a row already reported, so each row gets at most one
            // MODIFIED_CELLS entry per cycle.
            if (rowsIdsWithUpdatedCellsDueToEvents.add(origRow.id)) {
                _sheetDataChangesDueToEvents.add(RowChange(origRow.id, RowChangeType.MODIFIED_CELLS))
            }
        }
    }

    /**
     * Rebuilds the row list in the order given by the event. Grid rows not named in the event are
     * left out, and named ids with no existing row are skipped. The level changes only when the
     * event is strictly newer, but numbering always follows position, including skipped items. For
     * example, items [A, unknown, B] give A number 1 and B number 3.
     */
    private fun handleRowStructureUpdateEvent(eventData: RowStructureUpdate) {
        // Snapshot taken before clear, so existing Row objects can be reused by id.
        val existingRows = sheet.gridData.rows.list.associateBy { it.id }
        sheet.gridData.rows.clear()

        eventData.rowStructureItems.forEachIndexed { rowIndex, structuredItem ->
            val existingRow = existingRows[structuredItem.rowId]
            if (existingRow != null) {
                val lastUpdateTimestampForRowAttribute = sheet.sheetDataTimestamps.timestampForRowAttribute(
                    existingRow.id, RowAttributeName.LEVEL
                )

                if (eventData.timestamp > lastUpdateTimestampForRowAttribute) {
                    // if the event timestamp is newer, update level and save the event timestamp
                    existingRow.level = structuredItem.rowHierarchyLevel

                    sheet.sheetDataTimestamps.updateTimestampForRowAttribute(
                        existingRow.id, RowAttributeName.LEVEL, eventData.timestamp
                    )
                }
                existingRow.displayedRowNumber = rowIndex + 1
                existingRow.name = rowIndex + 1

                sheet.gridData.rows.addRow(existingRow)
            }
        }
        // Reported as one structural change, not per-row entries.
        _sheetDataChangesDueToEvents.add(RowStructureChange)
        sheet.gridData.cards.notifyChangeInRowList()
    }

    /**
     * With a previous sibling, the new row goes after the sibling's whole subtree, at the first
     * later row whose level is the same or shallower. For example, a sibling at index 2 with level
     * 1, rows 3 and 4 at level 2 and row 5 at level 1 gives 5. Without a sibling it goes right
     * after the parent, and with neither it goes to index 0.
     */
    private fun findInsertDestination(previousSiblingRowId: Long?, parentRowId: Long?): Int? {
        var destRowIndex: Int? = null
        if (previousSiblingRowId != null) {
            val siblingRowIndex = sheet.findRowById(previousSiblingRowId)
            if (siblingRowIndex < 0) {
                // check(false) throws IllegalStateException, which updateSheetWithEventData
                // converts into a refresh request.
                check(false) { "Refresh required: Sibling row $previousSiblingRowId does not exist in sheet." }
            } else {
                val siblingRow = sheet.getRowAtIndex(siblingRowIndex)
                val siblingLevel = siblingRow.level
                // Used when the sibling's subtree runs to the last row, so the row is appended at
                // the end.
                destRowIndex = sheet.height
                for (k in (siblingRowIndex + 1) until sheet.height) {
                    val childRow = sheet.getRowAtIndex(k)
                    if (childRow.level == siblingLevel) {
                        destRowIndex = k
                        break
                    } else if (childRow.level < siblingLevel) {
                        destRowIndex = k
                        break
                    }
                }
            }
        }

        // if we didn't find a sibling row, look for the parent row
        if (destRowIndex == null && parentRowId != null) {
            val parentRowIndex = sheet.findRowById(parentRowId)
            if (parentRowIndex < 0) {
                check(false) { "Refresh required: Parent row $parentRowId does not exist in sheet." }
            } else {
                // Directly after the parent, making it the parent's first child.
                destRowIndex = parentRowIndex + 1
            }
        }

        if (destRowIndex == null) {
            // This is now top-level.
            destRowIndex = 0
        }
        return destRowIndex
    }

    /**
     * When predecessors are tracked, any predecessor whose non-zero row id is not in the sheet is
     * marked invalid on the value object before it is stored. A row id of 0 is never marked.
     */
    private fun setCellValue(gridPoint: GridPoint, cellValue: CellValue?): Cell {
        if (this.sheet.trackPredecessors() && cellValue is CellValue.ProjectPredecessorsValue) {
            // if predecessors are tracked, update 'invalid' flags on predecessors locally
            cellValue.projectPredecessors.predecessors.onEach { pred ->
                if (pred.rowId != 0L && sheet.findRowById(pred.rowId) == -1) {
                    pred.invalid = true
                }
            }
        }
        return this.sheet.gridData.setValue(gridPoint, cellValue, null)
    }
}
