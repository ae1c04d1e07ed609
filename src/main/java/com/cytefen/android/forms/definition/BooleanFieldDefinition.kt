/*
 * Defines a boolean field with optional custom drawables, label placement and error text. Its
 * required check passes only when a visible value is true; hidden or optional fields always pass.
 */
package com.cytefen.android.forms.definition

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.cytefen.android.forms.R
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue

class BooleanFieldDefinition(
        key: String,
        name: String?,
        description: CharSequence?,
        required: Boolean,
        visible: Boolean,
        val isLabelAfter: Boolean = false,
        @DrawableRes val trueResourceId: Int = 0,
        @DrawableRes val falseResourceId: Int = 0,
        @StringRes val errorResourceId: Int = 0) : FormDataFieldDefinition(key, name, description, required, visible) {

    /**
     * A zero true drawable means the default look; the false drawable is not consulted here.
     */
    val usesCustomDrawable get() = trueResourceId != 0

    override fun checkValue(formValue: FormValue) = when {
        // Assumes a boolean value; any other FormValue type makes the cast throw
        // ClassCastException.
        required && formValue.visible && !(formValue as FormValue.FormBoolean).value -> FormError(R.string.native_forms_error_required_field)
        else -> null
    }
}
