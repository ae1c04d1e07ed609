/*
 * Checkbox data field offering several choices, given by the options list of strings.
 */
package com.cytefen.android.forms.definition

class MultiCheckboxFieldDefinition(
    key: String,
    name: String?,
    description: CharSequence?,
    required: Boolean,
    visible: Boolean,
    val options: List<String>,
) : FormDataFieldDefinition(key, name, description, required, visible)
