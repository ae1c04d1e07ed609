/*
 * Defines a single-choice field whose options can carry matching contacts and image resources.
 */
package com.cytefen.android.activity.form

import com.cytefen.smsheet.Contact

class RadioGroupField(
    key: String,
    name: String?,
    description: String?,
    required: Boolean,
    visible: Boolean,
    val options: List<String>,
    val contactOptions: List<Contact>? = null,
    val images: List<Int>? = null
) : FormDataField(key, name, description, required, visible)
