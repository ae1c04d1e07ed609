package com.cytefen.mobileshared.sheetengine.data

/** A data row, or a report's group or total row. */
enum class RowType {
    DEFAULT,
    GROUP_BY,
    TOTAL
}
