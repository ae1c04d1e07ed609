/*
 * Describes a checkbox-style form field that can use custom true and false drawables and, when
 * required, must be checked.
 */
package com.cytefen.android.activity.form

import com.cytefen.android.R

class BooleanField(
  key: String,
  name: String?,
  description: String?,
  required: Boolean,
  visible: Boolean,
  val isLabelAfter: Boolean = false,
  val trueResourceId: Int = 0,
  val falseResourceId: Int = 0,
  val errorResourceId: Int = 0
): FormDataField(key, name, description, required, visible) {

  /**
   * A zero id means no resource, and only the true id is tested.
   */
  val usesCustomDrawable: Boolean
    get() = trueResourceId != 0

  // returns null if valid, error otherwise
  override fun checkValue(formValue: FormValue): FormError? {
    // formValue must be a FormBoolean or the cast throws; a hidden field never fails.
    return if (required && formValue.visible && !(formValue as FormValue.FormBoolean).value)
      FormError(R.string.native_forms_value_is_required_error)
    else null
  }
}
