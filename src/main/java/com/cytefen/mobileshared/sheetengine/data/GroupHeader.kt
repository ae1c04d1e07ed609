/*
 * Immutable holder for a group header's name, value, cell type and optional format.
 */
package com.cytefen.mobileshared.sheetengine.data

class GroupHeader(
    val groupByName: String?,
    val cellValue: CellValue?,
    val groupHeaderCellType: GroupHeaderCellType,
    val format: Format? = null) {
}
