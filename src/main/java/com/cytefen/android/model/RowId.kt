/*
 * Wraps a row id as a Long, where zero marks an invalid row.
 */
package com.cytefen.android.model

@JvmInline
value class RowId(private val _value: Long) {
    val isValid: Boolean
        get() = _value != 0L

    fun asLong(): Long = _value
}
