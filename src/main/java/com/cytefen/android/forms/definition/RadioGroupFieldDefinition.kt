/*
 * Radio-group data field with string options, plus optional contact entries and image resource
 * ids, both null by default.
 */
package com.cytefen.android.forms.definition

import com.cytefen.smsheet.Contact

class RadioGroupFieldDefinition(
    key: String,
    name: String?,
    description: CharSequence?,
    required: Boolean,
    visible: Boolean,
    val options: List<String>,
    val contactOptions: List<Contact?>? = null,
    val images: List<Int>? = null,
) : FormDataFieldDefinition(key, name, description, required, visible)
