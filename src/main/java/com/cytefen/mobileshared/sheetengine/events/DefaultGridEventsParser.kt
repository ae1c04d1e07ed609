/*
 * Turns one server event map into a list of grid event records. parseEvent checks the action type,
 * then reads the grid id and timestamp that every record from this map shares. Row actions yield
 * one row record followed by one raw cell record per cell, and sheet actions yield a single column
 * record that holds one entry per column. The helpers addColumnEvents and parseRowCells append to
 * the same list that parseEvent returns, so the row record always comes before its cell records.
 */
package com.cytefen.mobileshared.sheetengine.events

import co.touchlab.kermit.Logger
import com.cytefen.mobileshared.IdMasker
import com.cytefen.mobileshared.sheetengine.data.Format
import com.cytefen.mobileshared.sheetengine.events.data.DeleteColumnRecord
import com.cytefen.mobileshared.sheetengine.events.data.InsertColumnRecord
import com.cytefen.mobileshared.sheetengine.events.data.RawCellEventData
import com.cytefen.mobileshared.sheetengine.events.data.RowDeleteEventData
import com.cytefen.mobileshared.sheetengine.events.data.RowInsertEventData
import com.cytefen.mobileshared.sheetengine.events.data.RowPosition
import com.cytefen.mobileshared.sheetengine.events.data.RowUpdateEventData
import com.cytefen.mobileshared.sheetengine.events.data.ServerColumnEventData
import com.cytefen.mobileshared.sheetengine.events.data.ServerGridEventData
import com.cytefen.mobileshared.sheetengine.events.data.UpdateColumnRecord
import com.cytefen.mobileshared.sheetengine.util.ensureMap
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureBoolValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureIntValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureMapValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureMapValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureStringValue
import kotlinx.datetime.Instant

class DefaultGridEventsParser : GridEventsParser {

    /**
     * Returns an empty list, rather than failing, when the action type is not a row or sheet
     * action.
     */
    override fun parseEvent(eventData: Map<*, *>): List<ServerGridEventData> {

        val actionType = eventData.getAndEnsureStringValue("actionType")

        val eventList = mutableListOf<ServerGridEventData>()

        val supportedEventActionType = setOf(
            Actions.ROW, Actions.SHEET
        )

        // supported action types are matched by the prefix they contain
        if (!supportedEventActionType.any { actionType.contains(it) }) return eventList

        // Server ids arrive as decimal strings; toLong throws NumberFormatException on anything
        // non-numeric, and the parsed value is masked before it is stored in any record.
        val gridId = IdMasker.mask(eventData.getAndEnsureStringValue("gridId").toLong())
        // dateTime must be an ISO-8601 instant; for example "1970-01-01T00:00:01Z" becomes 1000
        // milliseconds, and every record built from this map carries that value.
        val timestamp = Instant.parse(eventData.getAndEnsureStringValue(key = "dateTime")).toEpochMilliseconds()
        val data = eventData.getAndEnsureMapValue(key = "data")

        if (actionType.startsWith(Actions.ROW)) {

            val rowData = data.getAndEnsureMapValue(key = "rowData")

            val rowId = IdMasker.mask(rowData.getAndEnsureStringValue("rowId").toLong())

            val ancestor1Id = rowData.findAndEnsureStringValue("gridFormat1")?.toLong()
            val ancestor2Id = rowData.findAndEnsureStringValue("gridFormat2")?.toLong()
            // The inherited format needs both ids; if only gridFormat1 is present, the value is
            // null rather than a partial Format.
            val ancestorInheritedFormat = if (ancestor1Id != null && ancestor2Id != null) Format(ancestor1Id, ancestor2Id) else null
            val modifiedFormatting = rowData.findAndEnsureMapValue("conditionalFormatting")
            val modifiedFormat = modifiedFormatting?.let {
                // If either id is missing, return@let null makes the whole modified format null.
                val format1 = it.findAndEnsureStringValue("gridFormat1")?.toLong() ?: return@let null
                val format2 = it.findAndEnsureStringValue("gridFormat2")?.toLong() ?: return@let null
                Format(format1, format2)
            }

            // The action type must match exactly. A type such as "grid.row.move" passes the prefix
            // filter but matches no branch, so no records are added and the list comes back empty.
            when (actionType) {
                Actions.ROW_DELETE -> {
                    eventList.add(RowDeleteEventData(rowId, gridId, timestamp))
                }
                Actions.ROW_INSERT -> {
                    val rowPosition = rowData.getAndEnsureMapValue("currentPosition").parseRowPosition()
                    val previousSiblingRowId = rowData.findAndEnsureStringValue("previousSiblingRowId")?.let { IdMasker.mask(it.toLong()) }
                    val parentRowId = rowData.findAndEnsureStringValue("parentRowID")?.let { IdMasker.mask(it.toLong()) }
                    eventList.add(RowInsertEventData(rowId, gridId, rowPosition, previousSiblingRowId, parentRowId, ancestorInheritedFormat, timestamp, modifiedFormat))

                    parseRowCells(gridId, timestamp, rowData, rowId, eventList)
                }
                Actions.ROW_UPDATE -> {
                    val isLocked = rowData.findAndEnsureBoolValue("locked")

                    val currentRowPosition = rowData.findAndEnsureMapValue("currentPosition")?.parseRowPosition()
                    val previousRowPosition = rowData.findAndEnsureMapValue("previousPosition")?.parseRowPosition()
                    val previousSiblingRowId = rowData.findAndEnsureStringValue("previousSiblingRowId")?.let { IdMasker.mask(it.toLong()) }
                    val parentRowId = rowData.findAndEnsureStringValue("parentRowID")?.let { IdMasker.mask(it.toLong()) }

                    // An update record is emitted only when the lock flag or the current position
                    // changed; cell records are still parsed either way, so a cell-only update
                    // yields just cell records.
                    if (isLocked != null || currentRowPosition != null) {
                        eventList.add(RowUpdateEventData(rowId, gridId, isLocked, currentRowPosition, previousRowPosition, previousSiblingRowId, parentRowId, ancestorInheritedFormat, timestamp, modifiedFormat))
                    }

                    parseRowCells(gridId, timestamp, rowData, rowId, eventList)
                }
            }
        } else if (actionType.startsWith(Actions.SHEET)) {
            // A type that contains a prefix without starting with it, for example "x.grid.sheet",
            // falls through both branches and adds nothing.
            eventList.addColumnEvents(gridId, data, timestamp)
        }

        return eventList
    }

    /**
     * Always appends exactly one column record per sheet event, even when every column entry has
     * an unhandled type and the record list is empty.
     */
    fun MutableList<ServerGridEventData>.addColumnEvents(
        gridId: Long,
        actionData: Map<*, *>,
        timestamp: Long
    ) {
        val sheetDataMap = actionData.getAndEnsureMapValue("sheetData")
        val columnDataInfosList = sheetDataMap.getAndEnsureArrayValue("columns").filterNotNull()

        val columnData = columnDataInfosList.mapNotNull { columnDataKvp ->
            val columnDataMap = columnDataKvp.ensureMap()
            val actionType = columnDataMap.getAndEnsureStringValue("actionType")

            val columnId = IdMasker.mask(columnDataMap.getAndEnsureStringValue("columnId").toLong())
            // columnIndex defaults to 0 when absent and is used only by delete records.
            val columnIndex = columnDataMap.findAndEnsureIntValue("columnIndex") ?: 0

            when (actionType) {
                Actions.COLUMN_INSERT -> return@mapNotNull InsertColumnRecord(columnId)
                Actions.COLUMN_UPDATE -> return@mapNotNull UpdateColumnRecord(columnId)
                // Each column keeps its own actionType, independent of the outer one; unknown
                // types are logged and dropped by mapNotNull.
                Actions.COLUMN_DELETE -> return@mapNotNull DeleteColumnRecord(columnId, columnIndex)
                else -> {
                    Logger.w { "Not handling action type: $actionType" }
                    return@mapNotNull null
                }
            }
        }

        add(ServerColumnEventData(gridId, columnData.toList(), timestamp))
    }

    /**
     * Appends one RawCellEventData per usable cell, using the row's id and the event's grid id and
     * timestamp. A missing "cells" array adds nothing.
     */
    fun parseRowCells(
        gridId: Long,
        timestamp: Long,
        rowData: Map<*, *>,
        rowId: Long,
        eventList: MutableList<ServerGridEventData>
    ) {
        val cellList = rowData.findAndEnsureArrayValue("cells")
        cellList?.mapNotNull { kvp ->
            kvp ?: return@mapNotNull null
            // Null entries and entries that are not maps are skipped instead of failing the whole
            // row.
            val kvpMap = kvp.ensureMap() ?: return@mapNotNull null
            val columnId = IdMasker.mask(kvpMap.getAndEnsureStringValue("columnId").toLong())
            // The "current" map is kept unparsed; its cell type and value are read later, when the
            // cell event is processed.
            val cellValue = kvpMap.getAndEnsureMapValue("current")
            // Like the row-level format, this is null unless both format ids are present.
            val conditionalFormatting = kvpMap.findAndEnsureMapValue("conditionalFormatting")?.let {
                val format1 = it.findAndEnsureStringValue("gridFormat1")?.toLong() ?: return@let null
                val format2 = it.findAndEnsureStringValue("gridFormat2")?.toLong() ?: return@let null
                Format(format1, format2)
            }

            RawCellEventData(
                rowId = rowId,
                columnId = columnId,
                gridId = gridId,
                cellValue = cellValue,
                timestamp = timestamp,
                conditionalFormatting = conditionalFormatting
            )
        }?.let { eventList.addAll(it) }
    }

    /**
     * Full action types are built from the prefixes, for example ROW_INSERT is "grid.row.insert"
     * and COLUMN_DELETE is "grid.sheet.delete".
     */
    private object Actions {
        // action type prefixes and the full action types built from them
        const val ROW = "grid.row"
        const val SHEET = "grid.sheet"
        const val ROW_INSERT = "$ROW.insert"
        const val ROW_UPDATE = "$ROW.update"
        const val ROW_DELETE = "$ROW.delete"
        const val COLUMN_INSERT = "$SHEET.insert"
        const val COLUMN_UPDATE = "$SHEET.update"
        const val COLUMN_DELETE = "$SHEET.delete"
    }

}

/**
 * Every field is optional. Missing keys leave nulls in the RowPosition rather than rejecting it,
 * so a position map with only "level" still yields a RowPosition.
 */
fun Map<*, *>.parseRowPosition(): RowPosition {
    val rowIndex = findAndEnsureIntValue("rowIndex")
    val parentRowIndex = findAndEnsureIntValue("parentRowIndex")
    val level = findAndEnsureIntValue("level")

    return RowPosition(rowIndex, parentRowIndex, level)
}
