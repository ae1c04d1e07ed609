package com.cytefen.mobileshared.sheetengine.editor

/** Whether a change applies to a row or a column. */
enum class ChangeTarget {
    ROW,
    COLUMN
}
