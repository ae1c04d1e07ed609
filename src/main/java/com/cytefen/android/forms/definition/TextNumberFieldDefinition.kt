/*
 * Text or number field with a line count and an optional Validation. checkValue first returns any
 * base required-field error, then applies the configured validation to visible values.
 */
package com.cytefen.android.forms.definition

import com.cytefen.android.forms.R
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue

class TextNumberFieldDefinition(
    key: String,
    name: String?,
    description: CharSequence?,
    required: Boolean,
    visible: Boolean,
    val textLineCount: Int,
    val validation: FormDataFieldDefinition.Validation?
) : FormDataFieldDefinition(key, name, description, required, visible) {
    override fun checkValue(formValue: FormValue): FormError? {
        val superError = super.checkValue(formValue)
        if (superError != null) {
            return superError
        }

        // The local copy lets the when below smart-cast the property to each Validation subtype.
        val validation = validation
        if (formValue.visible && validation != null) {
            return when (validation) {
                is Validation.PhoneNumber -> {
                    val phoneNumber = formValue as? FormValue.FormString
                    val valString = phoneNumber?.string
                    val selectionRegion = phoneNumber?.phoneFormat

                    // A value that is not a FormString fails. A string containing an underscore
                    // also fails unless it equals the selected format exactly. For example, with
                    // the format "(___) ___-____" left untouched, this check passes, but "(555)
                    // 12_-____" fails.
                    if (valString == null || valString.contains('_') && valString != selectionRegion?.format) {
                        return FormError(R.string.native_forms_validation_error_phone_number)
                    }

                    // An input that still equals the untouched format counts as empty, so it gives
                    // the required-field error only when the field is required.
                    if (required && valString == selectionRegion?.format) {
                        FormError(R.string.native_forms_error_required_field)
                    } else {
                        null
                    }
                }

                is Validation.Numeric,
                is Validation.Percentage,
                is Validation.Email -> {
                    // Regex.matches needs the whole string to match. Values that are not
                    // FormString skip this check and pass.
                    if (formValue is FormValue.FormString && !validation.regex.matches(formValue.string)) {
                        // Picks the error message for whichever of the three regex validations is
                        // set.
                        return FormError(
                             when (this.validation) {
                                is Validation.Numeric -> R.string.native_forms_validation_error_numeric
                                is Validation.Percentage -> R.string.native_forms_validation_error_percentage
                                is Validation.Email -> R.string.native_forms_validation_error_email
                                else -> throw IllegalStateException()
                            }
                        )
                    }

                    null
                }
            }
        }

        return null
    }
}
