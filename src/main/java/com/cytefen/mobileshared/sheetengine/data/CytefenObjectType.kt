package com.cytefen.mobileshared.sheetengine.data

/** The low 3 bits of a hyperlink's combined type: the kind of object it opens. */
enum class CytefenObjectType(val value: Short) {
    SHEET(1),
    REPORT(2),
    DASHBOARD(3);

    companion object {
        fun from(value: Short): CytefenObjectType = values().firstOrNull { it.value == value } ?: SHEET
    }
}
