/*
 * Heading with a title and description, passed to the base as always visible.
 */
package com.cytefen.android.forms.definition

class HeadingDefinition(
    key: String,
    val name: CharSequence?,
    val description: CharSequence?,
) : FormFieldDefinition(key, true)
