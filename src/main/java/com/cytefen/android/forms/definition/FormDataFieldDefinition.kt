/*
 * Base for form fields that hold a value: it carries the display name, description and required
 * flag, checks a submitted value for a missing required entry, and builds the field label through
 * createLabel. The nested Validation types each carry a regex, and the phone variant also holds a
 * default region and a list of parcelable formats.
 */
package com.cytefen.android.forms.definition

import android.content.Context
import android.os.Parcelable
import com.cytefen.android.forms.R
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue
import kotlinx.parcelize.Parcelize

sealed class FormDataFieldDefinition(
    key: String,
    val name: String?,
    val description: CharSequence?,
    val required: Boolean,
    visible: Boolean
) : FormFieldDefinition(key, visible) {

    sealed class Validation(val regex: Regex) {
        class Email(regex: Regex) : Validation(regex)
        class Numeric(regex: Regex) : Validation(regex)
        class Percentage(regex: Regex) : Validation(regex)
        class PhoneNumber(
            regex: Regex,
            val defaultRegion: String,
            val phoneNumberFormats: List<Format>
        ) : Validation(regex) {

            @Parcelize
            data class Format(
                val region: String,
                val displayName: String,
                val icon: String,
                val format: String
            ) : Parcelable
        }
    }

    /**
     * Reports the required-field error only when the field is required, the value is visible and
     * it is blank; hidden or filled values pass. Subclasses call this first and run their own
     * checks only when it returns null.
     */
    open fun checkValue(formValue: FormValue): FormError? {
        if (required && formValue.visible && formValue is FormValue.FormBlank) {
            return FormError(R.string.native_forms_error_required_field)
        }

        return null
    }

    fun getLabel(context: Context): CharSequence? = createLabel(context, name, required)
}
