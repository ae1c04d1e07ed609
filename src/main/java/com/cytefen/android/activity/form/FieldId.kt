/*
 * Identifies a form field by input id and field index; equality and hashing use both, so
 * FormCellValues can match cells by id and keep it in maps.
 */
package com.cytefen.android.activity.form

class FieldId(val inputId: Long, internal val fieldIndex: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FieldId
        if (inputId != other.inputId) return false
        return fieldIndex == other.fieldIndex
    }

    override fun hashCode(): Int {
        var result = inputId.hashCode()
        result = 31 * result + fieldIndex
        return result
    }

}
