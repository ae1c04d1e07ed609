package com.cytefen.mobileshared.sheetengine.filtering

/** Column conditions that take one value. */
enum class FilterOneArgumentCondition {
    VALUE_IS_EQUAL_TO,
    VALUE_IS_GREATER_THAN,
    VALUE_IS_LESS_THAN,
    VALUE_CONTAINS,
    VALUE_IS_IN_LAST_N_DAYS,
    VALUE_IS_IN_NEXT_N_DAYS
}
