/*
 * Adapts an smsheet Changelist.RowChange to SheetRowChangeWrapper. Row id and change type pass
 * straight through, and enumeration hands each (columnId, isTypeChange) pair to the caller's
 * callback. createRowDataProvider combines the row's change JSON with JSON for each modified cell,
 * read from the engine at the given row index. close releases the wrapped RowChange.
 */
package com.cytefen.android.framework.sheetengine.changelist

import com.cytefen.android.framework.sheetengine.datatype.CPPSheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper
import com.cytefen.android.framework.sheetengine.request.CPPRowDataProvider
import com.cytefen.android.framework.sheetengine.request.CellJsonData
import com.cytefen.android.framework.sheetengine.request.RowDataProvider
import com.cytefen.smsheet.Changelist

class CPPSheetRowChangeWrapper(@JvmField val rowChange: Changelist.RowChange) : SheetRowChangeWrapper {

    override val rowId: Long
        get() = rowChange.rowId

    override val changeType: Changelist.RowChange.Type
        get() = rowChange.changeType

    override fun enumerateModifiedCells(enumerateModifiedCells: (Long, Boolean) -> Boolean) {
        // The callback's Boolean is returned as this lambda's result, so the caller's answer
        // reaches rowChange.
        rowChange.enumerateModifiedCells { columnId, isTypeChange ->
            enumerateModifiedCells(columnId, isTypeChange)
        }
    }

    override fun createRowDataProvider(engineWrapper: SheetEngineWrapper, rowIndex: Int): RowDataProvider =
        CPPRowDataProvider(
            rowChange.changeJson,
            getCellsJson(engineWrapper, rowIndex)
        )

    override fun close() = rowChange.close()

    /**
     * Resolves each modified column id to a column through the engine, reads that cell's JSON at
     * rowIndex, and keeps only CPP-backed cells whose structuredObject is non-null. For example,
     * three modified columns where one cell has no structured object yield two entries.
     */
    fun getCellsJson(engineWrapper: SheetEngineWrapper, rowIndex: Int): MutableCollection<CellJsonData> {
        // Capacity is preallocated at the engine width and trimmed once filling ends.
        val cellsJson = ArrayList<CellJsonData>(engineWrapper.width)
        rowChange.enumerateModifiedCells { columnId, isTypeChange ->
            when (val cellData = engineWrapper.getJsonValue(engineWrapper.findColumnById(columnId), rowIndex)) {
                is CPPSheetDataTypeWrapper -> {
                    cellData.structuredObject?.let {
                        cellsJson.add(CellJsonData(cellData, isTypeChange))
                    }
                    // Both branches return true, so enumeration is asked to continue past skipped
                    // cells.
                    true
                }
                else -> true
            }
        }
        cellsJson.trimToSize()
        return cellsJson
    }
}
