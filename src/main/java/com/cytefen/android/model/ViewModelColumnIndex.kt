/*
 * Wraps a column index where negative values are invalid; a valid index maps to the sheet column
 * one lower, e.g. 3 becomes 2.
 */
package com.cytefen.android.model

@JvmInline
value class ViewModelColumnIndex(val _value: Int) {
    fun asSheetColumnIndex(): SheetColumnIndex {
        return if (isValid()) {
            SheetColumnIndex(_value - 1)
        } else {
            NO_SHEET_COL_INDEX
        }
    }

    fun asInt(): Int {
        return _value
    }

    fun isValid(): Boolean {
        return _value >= 0
    }
}
