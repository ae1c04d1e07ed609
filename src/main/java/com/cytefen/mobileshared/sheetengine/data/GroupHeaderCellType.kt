package com.cytefen.mobileshared.sheetengine.data

/** What a cell of a report group heading row shows. */
enum class GroupHeaderCellType {
    NONE,
    TOTAL,
    MULTI_CONTACT,
    SUMMARY,
    SUMMARY_BLANK,
    GROUP_BY_NAME,
    GROUP_BY_SYMBOL,
    GROUP_BY_BLANK
}
