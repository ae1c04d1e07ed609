/*
 * Defines a text or number field with a configured number of text lines.
 */
package com.cytefen.android.activity.form

class TextNumberField(
    key: String,
    name: String?,
    description: String?,
    required: Boolean,
    visible: Boolean,
    val textLineCount: Int
) : FormDataField(key, name, description, required, visible)
