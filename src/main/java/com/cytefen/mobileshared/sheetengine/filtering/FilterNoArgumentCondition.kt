package com.cytefen.mobileshared.sheetengine.filtering

/** Column conditions that take no value. */
enum class FilterNoArgumentCondition {
    VALUE_IS_BLANK,
    VALUE_IS_NUMBER,
    VALUE_IS_DATE,
    VALUE_IS_TRUE,
    VALUE_IS_FALSE,
    VALUE_IS_TODAY,
    VALUE_IS_PAST,
    VALUE_IS_FUTURE,
    VALUE_IS_CURRENT_USER
}
