package com.cytefen.mobileshared.sheetengine.data

/** Row attributes whose last change is timestamped on their own. */
enum class RowAttributeName {
    LEVEL,
    LOCKED,
    FORMAT
}
