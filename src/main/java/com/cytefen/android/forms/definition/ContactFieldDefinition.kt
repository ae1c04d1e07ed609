/*
 * Defines a contact field whose value is checked against a ContactListOptions set of plain strings
 * and Contact entries. checkValue starts from the base data-field checks. It then optionally
 * requires the value to be one of the options and caps contact lists. For email validation, it
 * accepts a typed string only if it equals a string option or matches the validation pattern. Each
 * later step runs only when every earlier step found no error.
 */
package com.cytefen.android.forms.definition

import com.cytefen.android.forms.R
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions

class ContactFieldDefinition(
    key: String,
    name: String?,
    description: CharSequence?,
    required: Boolean,
    visible: Boolean,

    private val validateField: Boolean,
    val options: ContactListOptions,
    val isShowOnlyPreferredContacts: Boolean,
    val allowMultipleSelections: Boolean,
    private val validation: FormDataFieldDefinition.Validation?
) : FormDataFieldDefinition(key, name, description, required, visible) {

    /**
     * Checks stop at the first error: base checks, option membership, contact count, then email
     * membership or pattern.
     */
    override fun checkValue(formValue: FormValue): FormError? {
        var error: FormError? = super.checkValue(formValue)
        // Membership is checked only when validateField is set and the value is visible; a blank
        // value always passes and any unlisted value type fails.
        if (error == null && validateField && formValue.visible) {
            val isValidValue = when (formValue) {
                is FormValue.FormBlank -> true
                is FormValue.FormString -> containsStringOption(formValue.string)
                is FormValue.FormContact -> containsContactOption(formValue.contact)
                is FormValue.FormContactList ->
                    formValue.contactList.all { contact ->
                        containsContactOption(contact)
                    }
                else -> false
            }
            if (!isValidValue) {
                error = FormError(R.string.native_forms_error_validation_contact_list)
            }
        }
        if (error == null && formValue is FormValue.FormContactList) {
            // This cap applies even when validateField is off; for example, 20 contacts pass and
            // 21 fail.
            val maxNumberOfContacts = 20
            if (formValue.contactList.size > maxNumberOfContacts) {
                error = FormError(R.string.native_forms_error_validation_more_than_twenty_contacts)
            }
        }
        if (
            error == null &&
            this.validation is FormDataFieldDefinition.Validation.Email &&
            formValue is FormValue.FormString
        ) {
            // For email validation the typed string must equal a string option exactly or match
            // the email pattern; contact options are ignored.
            var stringInOptions = false
            // The handler is called for each option; contact entries do nothing, so only string
            // options can set the flag.
            options.forEach(object : ContactListOptions.Handler {
                override fun handle(string: String) {
                    if (formValue.string == string) {
                        stringInOptions = true
                    }
                }

                override fun handle(contact: Contact) {}
            })
            if (!stringInOptions && !validation.regex.matches(formValue.string)) {
                error = FormError(R.string.native_forms_validation_error_email)
            }
        }
        return error
    }

    private fun containsStringOption(stringOption: String): Boolean {
        // Only string entries can match; a Contact whose text looks the same does not.
        return options.any { it is String && it == stringOption }
    }

    private fun containsContactOption(contactOption: Contact): Boolean {
        // Relies on Contact equality, and only Contact entries can match.
        return options.any { it is Contact && it == contactOption }
    }

}
