package com.cytefen.mobileshared.sheetengine.data

/**
 * Cell content type indicating that the cell contains a date
 */
open class DateCell : SheetCellType(CellType.DATE) {
    /**
     * The companion is itself a DateCell, so DateCell used as a value is one shared instance.
     */
    companion object : DateCell()
}
