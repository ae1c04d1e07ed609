/*
 * Wraps a sheet row index; non-negative values are valid and map to the view-model index one
 * higher, e.g. 0 → 1.
 */
package com.cytefen.android.model

@JvmInline
value class SheetRowIndex(val _value: Int) {
    val isValid: Boolean
        get() = _value >= 0

    fun asInt(): Int {
        return _value
    }

    fun asViewModelRowIndex(): ViewModelRowIndex {
        return if (this.isValid) ViewModelRowIndex(_value + 1) else NO_VIEWMODEL_ROW_INDEX
    }


    override fun toString(): String {
        return "SheetRowIndex(_value=$_value)"
    }
}
