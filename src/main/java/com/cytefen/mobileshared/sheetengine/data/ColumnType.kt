package com.cytefen.mobileshared.sheetengine.data

/**
 * Base for column kinds, and cellType starts as sheetCellType's cellType.
 */
sealed class ColumnType(
    internal val sheetCellType: SheetCellType,
    val systemType: SystemColumnType = SystemColumnType.NONE,
) {
    var cellType: CellType = sheetCellType.cellType
        private set

    companion object
}
