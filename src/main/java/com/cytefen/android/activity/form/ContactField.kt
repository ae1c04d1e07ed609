/*
 * Describes a contact-picker field and checks a submitted value against its option list. The base
 * blank check runs first, and the option check follows only when validation is on.
 */
package com.cytefen.android.activity.form

import com.cytefen.android.R
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions

class ContactField(
  key: String,
  name: String?,
  description: String?,
  required: Boolean,
  visible: Boolean,
  private val validateField: Boolean,
  val options: ContactListOptions,
  val isShowOnlyPreferredContacts: Boolean,
  val allowMultipleSelections: Boolean
): FormDataField(key, name, description, required, visible) {

  // returns null if valid, error otherwise
  override fun checkValue(formValue: FormValue): FormError? {
    // The required-but-blank error takes priority over the option check.
    val superResult = super.checkValue(formValue)
    if (superResult != null)
      return superResult

    return when {
      // A blank or hidden value, or a disabled check, always passes.
      !validateField || !formValue.visible || formValue is FormValue.FormBlank -> null
      formValue is FormValue.FormString ->
        if (containsStringOption(formValue.string)) null else FormError(R.string.native_forms_value_is_invalid_error)
      formValue is FormValue.FormContact ->
        if (containsContactOption(formValue.contact)) null else FormError(R.string.native_forms_value_is_invalid_error)
      // Every contact must match an option, and an empty list passes.
      formValue is FormValue.FormContactList ->
        if (formValue.contactList.all{ containsContactOption(it) })
          null
        else
          FormError(R.string.native_forms_value_is_invalid_error)
      else -> FormError(R.string.native_forms_value_is_invalid_error)
    }
  }

  private fun containsStringOption(stringOption: String) =
    options.any{ it is String && it == stringOption }

  private fun containsContactOption(contactOption: Contact) =
    options.any{ it is Contact && it == contactOption }
}
