package com.cytefen.mobileshared.sheetengine.filtering

/** Column conditions that take a list of values. */
enum class FilterManyArgumentCondition {
    VALUE_IS_ONE_OF,
    VALUE_HAS_ANY_OF,
    VALUE_HAS_ALL_OF,
    VALUE_EQUALS_ALL_OF
}
