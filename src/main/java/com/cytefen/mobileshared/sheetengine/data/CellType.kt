package com.cytefen.mobileshared.sheetengine.data

/** The kind of cell a column holds. */
enum class CellType {
    TEXT_NUMBER,
    DATE,
    DATE_TIME,
    PROJECT_DATE,
    PROJECT_DURATION,
    PROJECT_PREDECESSORS,
    CONTACT_LIST,
    SYMBOL,
    BOOLEAN,
    FREE_LIST
}
