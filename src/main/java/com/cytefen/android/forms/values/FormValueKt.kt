/*
 * Builds submit contact data and uses the email as the display name when the contact has no name.
 */
package com.cytefen.android.forms.values

import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.smsheet.Contact

fun Contact.toFormContactData() = FormSubmitField.ContactData(name ?: email, email)
