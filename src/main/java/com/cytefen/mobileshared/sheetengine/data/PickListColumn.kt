package com.cytefen.mobileshared.sheetengine.data

/**
 * A [ColumnType] whose cells are restricted to predefined [options].
 */
open class PickListColumn(cellType: PickListCell) : ColumnType(cellType) {
    /**
     * Holds the same list reference as the cell type's options.
     */
    val options: List<String> = cellType.options
}
