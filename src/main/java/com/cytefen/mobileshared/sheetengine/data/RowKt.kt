/*
 * Builds a Row from one parsed JSON row object. It reads the required id and rowNumber, fills
 * optional fields with defaults, collects the row's cells, and maps linked columns to the row's
 * source in gridData. When hierarchy applies, the parent row must already be in gridData, or
 * parsing fails. Any failure is rethrown with the row id in the message.
 */
@file:JvmName("RowKt")

package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.exceptions.ResponseParsingException
import com.cytefen.mobileshared.sheetengine.util.ensureMap
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureBoolValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureLongValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureIntValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureLongValue

@Throws(Exception::class)
fun Row.Companion.createFromJsonObject(
    map: Map<*, *>, canHaveHierarchy: Boolean, gridData: GridData, level: Int = 0,
    hasGroupingRows: Boolean = false,
): Row {
    // Read before the try block so the catch block can name the row.
    val rowId = map.getAndEnsureLongValue("id")
    try {
        val rowNumber = map.getAndEnsureIntValue("rowNumber")

        // Rows without sheetId belong to the grid's main source.
        val sourceId = map.findAndEnsureLongValue("sheetId") ?: run {
            gridData.mainSource.id
        }

        // 0 stands for "no parent" in the level check below.
        val parentId = map.findAndEnsureLongValue("parentId") ?: 0
        val locked = map.findAndEnsureBoolValue("locked") ?: false
        // A missing expanded value counts as false, so the row is built collapsed (isCollapsed =
        // !expanded).
        val expanded = map.findAndEnsureBoolValue("expanded") ?: false
        val isCriticalPath = map.findAndEnsureBoolValue("inCriticalPath") ?: false
        val format = map.findAndEnsureStringValue("format")?.let { Format(it) }
        val conditionalFormat = map.findAndEnsureStringValue("conditionalFormat")?.let {
            Format(it)
        }
        val modifiedAt = map.findAndEnsureLongValue("modifiedAt") ?: 0

        // The passed-in level is kept when grouping rows exist, when hierarchy is off, or when the
        // row has no parent.
        var currentLevel = level
        if (!hasGroupingRows && canHaveHierarchy) {
            if (parentId != 0L) {
                // The child sits one level below its parent; a parent at level 2 gives level 3.
                val parentRowIndex = gridData.findRowById(parentId)
                    ?: throw ResponseParsingException.AccessException("Parent row ID not found")
                currentLevel = gridData.getRow(parentRowIndex).level + 1
            }
        }

        // Filled by Cell.createCellAndAddToMap and handed to the Row as its cell map.
        val rowCellMap = mutableMapOf<Long, Cell?>()
        map.findAndEnsureArrayValue("cells")?.forEach { jsonCell ->
            jsonCell?.let {
                jsonCell.ensureMap()?.let { cellMap ->
                    val (columnId, unLinkedColumnId) = Cell.createCellAndAddToMap(
                        cellMap,
                        rowCellMap
                    )
                    // When the cell's column differs from its unlinked column, map that column to this row's source
                    if (columnId != unLinkedColumnId) {
                        // Columns that gridData does not know are skipped and get no mapping.
                        gridData.findColumnById(columnId)?.let {
                            gridData.mapSourceColumn(it, sourceId, unLinkedColumnId)
                        }
                    }
                }
            }
        }

        // rowNumber serves as both name and displayedRowNumber. The filter and group-heading flags
        // start false, the counts start at 0 and the type is DEFAULT.
        return Row(
            rowId,
            sourceId,
            rowNumber,
            rowNumber,
            currentLevel,
            !expanded,
            locked,
            isCriticalPath,
            false,
            false,
            format,
            conditionalFormat,
            RowType.DEFAULT,
            rowCellMap,
            0,
            0,
            modifiedAt
        )
    } catch (e: Exception) {
        // Every failure, including the parent AccessException, becomes a plain Exception with the
        // original as its cause. For example: "Error processing row: 42. Parent row ID not found".
        throw Exception("Error processing row: $rowId. ${e.message ?: ""}", e)
    }
}
