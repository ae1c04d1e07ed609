package com.cytefen.mobileshared.sheetengine.filtering

/** Column conditions that take two values. */
enum class FilterTwoArgumentCondition {
    VALUE_IS_BETWEEN
}
