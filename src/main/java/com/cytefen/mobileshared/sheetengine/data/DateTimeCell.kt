package com.cytefen.mobileshared.sheetengine.data

/**
 * Cell content type indicating that the cell contains a date and time
 */
open class DateTimeCell : SheetCellType(CellType.DATE_TIME) {
    /**
     * The companion is itself a DateTimeCell, so DateTimeCell used as a value is one shared
     * instance.
     */
    companion object : DateTimeCell()
}
