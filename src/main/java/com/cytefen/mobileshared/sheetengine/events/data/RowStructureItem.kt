/*
 * Places a row, by id, at an order index and hierarchy level.
 */
package com.cytefen.mobileshared.sheetengine.events.data

data class RowStructureItem(
    val rowId: Long,
    val rowOrderIndex: Int,
    val rowHierarchyLevel: Int
)
