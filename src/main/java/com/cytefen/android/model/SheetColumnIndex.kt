/*
 * Wraps a sheet column index; non-negative values are valid and map to the view-model index one
 * higher, e.g. 2 → 3.
 */
package com.cytefen.android.model

@JvmInline
value class SheetColumnIndex(val _value: Int) {
    val isValid: Boolean
        get() = _value >= 0

    fun asInt(): Int {
        return _value
    }

    fun asViewModelColumnIndex(): ViewModelColumnIndex {
        return if (this.isValid) ViewModelColumnIndex(_value + 1) else NO_VIEWMODEL_COL_INDEX
    }

    override fun toString(): String {
        return "SheetColumnIndex(_value=$_value)"
    }
}
