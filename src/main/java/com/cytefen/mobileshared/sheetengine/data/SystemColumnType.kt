package com.cytefen.mobileshared.sheetengine.data

/** The system columns the server fills in; NONE for an ordinary column. */
enum class SystemColumnType {
    NONE,
    AUTO_NUMBER,
    CREATED_BY,
    CREATED_DATE,
    MODIFIED_BY,
    MODIFIED_DATE
}
