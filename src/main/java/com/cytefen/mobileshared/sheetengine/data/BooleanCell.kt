/*
 * Boolean cell type that maps a nullable value to a display message and treats a missing value as
 * false when filtering.
 */
package com.cytefen.mobileshared.sheetengine.data

class BooleanCell(val type: BooleanCellType) : SheetCellType(CellType.BOOLEAN) {
    companion object

    fun messageForValue(value: Boolean?): DisplayValueMessage {
        // Indexes the type's message list with null as 0, false as 1 and true as 2, so each list
        // needs at least three entries.
        val index = when (value) {
            true -> 2
            false -> 1
            else -> 0
        }
        return BooleanCellType.booleanToDisplayValuesMap.getValue(type)[index]
    }

    override fun getFilterValue(cellValue: CellValue?): CellValue {
        return cellValue ?: CellValue.BooleanValue(false)
    }
}
