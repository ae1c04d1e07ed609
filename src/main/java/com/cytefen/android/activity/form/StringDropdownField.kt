/*
 * Defines a dropdown field with fixed string options, optionally allowing multiple selections.
 * `checkValue` adds an option-membership check on top of the base field's checks.
 */
package com.cytefen.android.activity.form

import com.cytefen.android.R

class StringDropdownField(
    key: String,
    name: String?,
    description: String?,
    required: Boolean,
    visible: Boolean,
    val options: List<String>,
    private val validateField: Boolean,
    val allowMultipleSelections: Boolean
) : FormDataField(key, name, description, required, visible) {

    /**
     * The membership check runs only when the base check passed, validation is enabled and the
     * value is visible. Matching is exact and case-sensitive, so "yes" fails against options
     * ["Yes"]. For a list, one unknown entry is enough to fail. Other value types keep the base
     * result of no error.
     */
    override fun checkValue(formValue: FormValue): FormError? {
        val error = super.checkValue(formValue)

        if (error == null && validateField && formValue.visible) {
            return when (formValue) {
                is FormValue.FormString -> {
                    if (!options.contains(formValue.string)) {
                        FormError(R.string.form_field_validation_error_invalid_value)
                    } else {
                        null
                    }
                }
                is FormValue.FormStringList -> {
                    if (formValue.stringList.any { t -> t !in options }) {
                        FormError(R.string.form_field_validation_error_invalid_value)
                    } else {
                        null
                    }
                }
                else -> error
            }
        }

        return error
    }
}
