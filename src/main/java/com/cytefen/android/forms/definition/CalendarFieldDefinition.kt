/*
 * Defines a calendar field that uses only the base data-field settings and checks.
 */
package com.cytefen.android.forms.definition

class CalendarFieldDefinition(
        key: String,
        name: String?,
        description: CharSequence?,
        required: Boolean,
        visible: Boolean) : FormDataFieldDefinition(key, name, description, required, visible)
