package com.cytefen.mobileshared.sheetengine.data

/**
 * An object holding duration value for cell with [CellType.PROJECT_DURATION]
 */
open class ProjectDurationCell : SheetCellType(CellType.PROJECT_DURATION) {
    /**
     * NOTE: the companion object is an instance of the [ProjectDurationCell] class
     */
    companion object : ProjectDurationCell()
}
