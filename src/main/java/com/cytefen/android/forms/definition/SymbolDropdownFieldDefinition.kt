/*
 * Dropdown data field with string options and a list of DisplayValue.Message symbols.
 */
package com.cytefen.android.forms.definition

import com.cytefen.smsheet.DisplayValue

class SymbolDropdownFieldDefinition(
    key: String,
    name: String?,
    description: CharSequence?,
    required: Boolean,
    visible: Boolean,
    val options: List<String>,
    val symbols: List<DisplayValue.Message>
) : FormDataFieldDefinition(key, name, description, required, visible)
