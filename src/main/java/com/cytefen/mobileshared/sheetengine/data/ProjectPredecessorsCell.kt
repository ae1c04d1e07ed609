package com.cytefen.mobileshared.sheetengine.data

/**
 * An object holding predecessors values for cell with [CellType.PROJECT_PREDECESSORS]
 */
open class ProjectPredecessorsCell : SheetCellType(CellType.PROJECT_PREDECESSORS) {
    /**
     * NOTE: the companion object is an instance of the [ProjectPredecessorsCell] class
     */
    companion object : ProjectPredecessorsCell()
}
