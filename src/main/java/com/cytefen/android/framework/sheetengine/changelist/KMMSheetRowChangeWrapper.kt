/*
 * Adapts a shared-module RowChange to SheetRowChangeWrapper. Change types map one-to-one onto
 * smsheet's Added, Modified and Deleted, and cell enumeration forwards each callback pair.
 * createRowDataProvider pairs a freshly filled map of the row's changes with JSON for each
 * modified cell, read back from the engine at rowIndex. close does nothing, so the wrapped
 * RowChange is never released here.
 */
package com.cytefen.android.framework.sheetengine.changelist

import com.cytefen.android.framework.sheetengine.datatype.KMMSheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.datatype.SheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper
import com.cytefen.android.framework.sheetengine.request.CellJsonData
import com.cytefen.android.framework.sheetengine.request.KMMRowDataProvider
import com.cytefen.android.framework.sheetengine.request.RowDataProvider
import com.cytefen.mobileshared.sheetengine.editor.RowChange
import com.cytefen.smsheet.Changelist

class KMMSheetRowChangeWrapper(@JvmField val rowChange: RowChange) : SheetRowChangeWrapper {

    override val rowId: Long
        get() = rowChange.rowId

    override val changeType: Changelist.RowChange.Type
        get() {
            // Exhaustive over all three shared-side types; a new enum value there would stop this
            // compiling until it is mapped.
            return when (rowChange.changeType) {
                RowChange.ChangeType.ADDED -> Changelist.RowChange.Type.Added
                RowChange.ChangeType.MODIFIED -> Changelist.RowChange.Type.Modified
                RowChange.ChangeType.DELETED -> Changelist.RowChange.Type.Deleted
            }
        }

    fun getChangeJson(): SheetDataTypeWrapper {
        val changesMap = HashMap<String, Any?>()
        rowChange.getChangesIntoJson(changesMap) // fill the empty map with changes
        return KMMSheetDataTypeWrapper(changesMap)
    }

    override fun enumerateModifiedCells(enumerateModifiedCells: (Long, Boolean) -> Boolean) {
        rowChange.enumerateModifiedCells { columnId, isTypeChange ->
            enumerateModifiedCells(columnId, isTypeChange)
        }
    }

    override fun createRowDataProvider(engineWrapper: SheetEngineWrapper, rowIndex: Int): RowDataProvider {
        // This local shadows the rowChange property; it holds the map wrapper of changes, not the
        // RowChange itself.
        val rowChange = getChangeJson()
        return KMMRowDataProvider(
            (rowChange as KMMSheetDataTypeWrapper).dataMap,
            getCellsJson(engineWrapper, rowIndex)
        )
    }

    /**
     * Works like the CPP variant, except a cell counts only when it is map-backed with a non-empty
     * map; an empty map is treated as no data, so two modified cells with one empty map yield one
     * entry.
     */
    private fun getCellsJson(engineWrapper: SheetEngineWrapper, rowIndex: Int): MutableCollection<CellJsonData> {
        val cellsJson = ArrayList<CellJsonData>(engineWrapper.width)
        rowChange.enumerateModifiedCells { columnId, isTypeChange ->
            when (val cellData = engineWrapper.getJsonValue(engineWrapper.findColumnById(columnId), rowIndex)) {
                is KMMSheetDataTypeWrapper -> {
                    if (cellData.dataMap.isNotEmpty()) {
                        cellsJson.add(CellJsonData(cellData, isTypeChange))
                    }
                    // Returning true keeps enumeration going whether or not the cell was added.
                    true
                }
                else -> true
            }
        }
        cellsJson.trimToSize()
        return cellsJson
    }

    override fun close() {
    }
}
