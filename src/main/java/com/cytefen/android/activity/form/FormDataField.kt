/*
 * Base class for input fields with a name, description and required flag. It flags a required,
 * visible blank value.
 */
package com.cytefen.android.activity.form

import android.content.Context
import com.cytefen.android.R

sealed class FormDataField(
  key: String,
  val name: String?,
  val description: String?,
  val required: Boolean,
  visible: Boolean
): FormField(key, visible) {

  // returns null if valid, error otherwise
  open fun checkValue(formValue: FormValue) = when {
    // A hidden field passes even when it is required.
    required && formValue.visible && formValue is FormValue.FormBlank -> FormError(R.string.native_forms_value_is_required_error)
    else -> null
  }

  fun getLabel(context: Context) = createLabel(context, name, required)

}
