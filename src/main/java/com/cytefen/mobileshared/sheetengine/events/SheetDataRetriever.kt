/*
 * Declares suspending lookups returning untyped maps: one row's data, or a grid's row structure.
 */
package com.cytefen.mobileshared.sheetengine.events

/**
 * Retrieves sheet data.
 */
interface SheetDataRetriever {
    suspend fun getRowData(sheetId: Long, rowId: Long) : Map<*,*>
    suspend fun getRowStructure(gridId: Long) : Map<*,*>
}
