package com.cytefen.mobileshared.sheetengine.data

/** The kind of grid a Sheet holds. */
enum class SheetType {
    SHEET,
    REPORT,
    SNIPPET
}
