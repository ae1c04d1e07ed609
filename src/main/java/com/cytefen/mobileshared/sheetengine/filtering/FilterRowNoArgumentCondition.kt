package com.cytefen.mobileshared.sheetengine.filtering

/** Conditions on a row's own properties. */
enum class FilterRowNoArgumentCondition {
    ROW_HAS_ATTACHMENTS,
    ROW_HAS_COMMENTS,
    ROW_IS_LOCKED,
    ROW_IS_ON_CRITICAL_PATH
}
