/*
 * Dropdown data field that can allow multiple selections. Its checkValue adds a membership test to
 * the base required check when validateField is set.
 */
package com.cytefen.android.forms.definition

import com.cytefen.android.forms.R
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue

class StringDropdownFieldDefinition(
    key: String,
    name: String?,
    description: CharSequence?,
    required: Boolean,
    visible: Boolean,
    val options: List<String>,
    private val validateField: Boolean,
    val allowMultipleSelections: Boolean
) : FormDataFieldDefinition(key, name, description, required, visible) {

    override fun checkValue(formValue: FormValue): FormError? {
        var error = super.checkValue(formValue)

        // Runs only if the base check passed and the value is visible, so the required error takes
        // priority. Value types other than a string or a string list pass without a check.
        if (error == null && validateField && formValue.visible) {
            when (formValue) {
                is FormValue.FormString -> {
                    if (options.contains(formValue.string).not()) {
                        error = FormError(R.string.native_forms_error_validation_freelist)
                    }
                }
                is FormValue.FormStringList -> {
                    // With options [a, b], the list [a, c] fails because c is not an option, while
                    // an empty list passes.
                    if (formValue.stringList.any { options.contains(it).not() }) {
                        error = FormError(R.string.native_forms_error_validation_freelist)
                    }
                }
                else -> {}
            }
        }

        return error
    }
}
