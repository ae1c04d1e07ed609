@file:JvmName("EditTextUtil")

package com.cytefen.android.util

import android.text.InputFilter
import android.widget.EditText

/**
 * Set the maximum text length for an edit text field. This function clears any previous
 * [InputFilter.LengthFilter] entries when setting the new one.
 */
fun EditText.setMaxTextLength(limit: Int) {
    // filters can be null when read from Java, and null is treated as empty.
    val filters = this.filters ?: emptyArray<InputFilter>()
    // Other filters keep their order, and exactly one length filter is appended last.
    val lengthFilters = filters.filterNot { it is InputFilter.LengthFilter }.plus(InputFilter.LengthFilter(limit))
    this.filters = lengthFilters.toTypedArray()
}
