package com.cytefen.android.model

/**
 * ViewModelRowIndex type is basically a signed int.  It is designed to support O(1) addressing
 * within a default view.
 *
 * Negative values are not valid; a valid index maps to the sheet row index one below it.
 */
@JvmInline
value class ViewModelRowIndex(val _value: Int) {
    /**
     * Example: 1 maps to sheet row 0. Negative values give NO_SHEET_ROW_INDEX.
     */
    fun asSheetRowIndex(): SheetRowIndex {
        return if (isValid()) {
            SheetRowIndex(_value - 1)
        } else {
            NO_SHEET_ROW_INDEX
        }
    }

    /**
     * An invalid index stays invalid instead of advancing.
     */
    fun next(): ViewModelRowIndex {
        return if (isValid()) {
            ViewModelRowIndex(_value + 1)
        } else {
            NO_VIEWMODEL_ROW_INDEX
        }
    }

    fun asInt(): Int {
        return _value
    }

    /**
     * Only the sign matters. For example, 3 compared with 5 gives -2.
     */
    operator fun compareTo(other: Int): Int {
        return _value - other
    }

    fun isValid(): Boolean {
        return _value >= 0
    }
}
