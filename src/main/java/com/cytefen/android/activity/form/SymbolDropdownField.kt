/*
 * Defines a dropdown field whose string options are paired with displayable symbol messages.
 */
package com.cytefen.android.activity.form

import com.cytefen.smsheet.DisplayValue

class SymbolDropdownField(
    key: String,
    name: String?,
    description: String?,
    required: Boolean,
    visible: Boolean,
    val options: List<String>,
    val symbols: List<DisplayValue.Message>
) : FormDataField(key, name, description, required, visible)
