/*
 * Wraps a numeric sheet id; any nonzero value counts as valid.
 */
package com.cytefen.android.model

@JvmInline
value class SheetId(val _value: Long) {
    val isValid: Boolean
        get() = _value != 0L

    fun asLong(): Long {
        return _value
    }
}
