package com.cytefen.mobileshared.sheetengine.data

/**
 * A [SheetCellType] for project dates.
 */
open class ProjectDateCell : SheetCellType(CellType.PROJECT_DATE) {
    /**
     * The companion is itself a ProjectDateCell, so the bare name ProjectDateCell is a shared
     * instance, as ProjectDateColumn uses it.
     */
    companion object : ProjectDateCell()
}
