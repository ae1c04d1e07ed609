/*
 * Builds FormValue variants from barcodes, booleans, contacts, dates, locations, hyperlinks and
 * strings, and turns user input into a FormValue that fits the field's type. Null or blank strings
 * become FormBlank. Typed text for a ContactField is first matched against the field's options,
 * then parsed with ParsedContacts. Other input arrives as a picked contact list or an option
 * index. The functions keep no state, so they can be called in any order.
 */
package com.cytefen.android.activity.form

import com.google.android.gms.vision.barcode.Barcode
import com.cytefen.android.activity.location.LocationData
import com.cytefen.android.model.ParsedContacts
import com.cytefen.android.model.contacts.ContactInfo
import com.cytefen.android.util.BarcodeUtil
import com.cytefen.android.util.ContactUtil
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions
import org.joda.time.DateTime
import org.joda.time.LocalDate

// Convert to FormValue
fun blankFormValue() = FormValue.FormBlank()

/**
 * The barcode's string value is wrapped as it is, with no blank check, so an empty barcode still
 * yields a FormString.
 */
fun Barcode.toFormValue() = FormValue.FormString(BarcodeUtil.getStringValue(this))

fun Boolean.toFormValue() = FormValue.FormBoolean(this)

fun Contact.toFormValue() = FormValue.FormContact(this)

fun FormSymbolInfo.toFormValue() = FormValue.FormSymbol(text, symbol)

fun List<Contact>.toFormValue() = FormValue.FormContactList(this)

@JvmName("toFormValue_2")
fun List<String>.toFormValue() = FormValue.FormStringList(this)

fun LocalDate.toFormValue() = FormValue.FormDate(this)

fun LocationData.toFormValue() = FormValue.FormHyperlink(formattedLatLngString, uri)

/**
 * Blank text gives FormBlank and drops the URL, so a hyperlink never shows with empty text.
 */
fun FormHyperlinkInfo.toFormValue() = when {
    text.isBlank() -> FormValue.FormBlank()
    else -> FormValue.FormHyperlink(text, url)
}

fun ContactInfo.toFormValue(): FormValue {
    // With an email, a new Contact is built from name and email. Without one, the name goes
    // through the String conversion, so a blank name gives FormBlank.
    return email?.let { ContactUtil.makeNewContact(name, it).toFormValue() } ?: name.toFormValue()
}

// Convert String to FormValue
fun String?.toFormValue() = when {
    // Only null, empty or whitespace-only input becomes blank. Other text is stored untrimmed.
    isNullOrBlank() -> blankFormValue()
    else -> FormValue.FormString(this)
}

fun String?.toFormValueForContactColumn() = when {
    isNullOrBlank() -> blankFormValue()
    else -> {
        // Every parsed contact is kept as a contact list. If none parse, the leftover freetext
        // goes through the String conversion and may end up blank.
        val parsedContacts = ParsedContacts(this, contactAutoEnabled = true)

        when {
            parsedContacts.contacts.isNotEmpty() -> parsedContacts.contacts.toFormValue()

            // if no contacts were parsed, treat as regular text
            else -> parsedContacts.freetext.toFormValue()
        }
    }
}

fun String?.toFormDateValue() : FormValue {
    return when {
        isNullOrBlank() -> blankFormValue()
        else -> {
            // Joda parses the string as ISO 8601 and throws on malformed input. The time of day is
            // dropped after converting to the default zone.
            val date = DateTime(this).toLocalDate()
            date.toFormValue()
        }
    }
}

// Parse FormValue
fun FormDataField.parseContactList(contacts: List<Contact>) : FormValue {
    // Throws ClassCastException if the field is not a ContactField. A single-selection field keeps
    // only the first contact, and an empty list throws.
    return if ((this as ContactField).allowMultipleSelections) {
        contacts.toFormValue()
    } else {
        when {
            contacts.isEmpty() -> throw IllegalStateException()
            else -> contacts.first().toFormValue()
        }
    }
}

/**
 * The index must be valid for options, and for symbols or contactOptions where they are read.
 * Otherwise the list access throws.
 */
fun FormDataField.parseOptionIndex(index: Int) : FormValue {
    return when(this) {
        is StringDropdownField -> options[index].toFormValue()
        is SymbolDropdownField -> FormSymbolInfo(options[index], symbols[index]).toFormValue()
        is RadioGroupField -> {
            val optionText = options[index]
            val optionContact = contactOptions?.get(index)
            // A contact option at the same index takes priority over the plain option text.
            if (optionContact != null) {
                FormValue.FormContactOption(index, optionContact, true)
            } else {
                FormValue.FormStringOption(index, optionText, true)
            }
        }
        else -> throw IllegalStateException()
    }
}

/**
 * Null text becomes an empty string and usually ends as FormBlank. A dropdown's typed text takes
 * the matching option's casing, or else stays as typed. Other fields keep the URL of a previous
 * hyperlink.
 */
fun FormDataField.parseText(text: CharSequence?, previousValue: FormValue?) : FormValue {
    val trimmedText = text?.toString()?.trim() ?: ""

    return when (this) {
        is ContactField -> {
            //search for contact option matching typed text
            var fieldValue: FormValue? = null
            // Every option is visited, and a later case-insensitive match overwrites an earlier
            // one.
            options.forEach(object : ContactListOptions.Handler {
                override fun handle(email: String?) {
                    if (trimmedText.equals(email, ignoreCase = true))
                        // A matching bare email is stored as a plain string, not as a contact.
                        fieldValue = email.toFormValue()

                }

                override fun handle(contact: Contact?) {
                    if (trimmedText.equals(contact?.email, ignoreCase = true))
                        // A contact is matched by its email, and the whole contact is stored.
                        fieldValue = contact!!.toFormValue()
                }
            })

            // if no matching contact option found
            fieldValue ?: // try to parse text again
            run {
                // Unlike the contact column conversion, only the first parsed contact is kept
                // here.
                val parsedContacts = ParsedContacts(trimmedText, contactAutoEnabled = true)

                when {
                    parsedContacts.contacts.isNotEmpty() -> parsedContacts.contacts.first().toFormValue()
                    // if no contacts were parsed, treat as regular text
                    else -> parsedContacts.freetext.toFormValue()
                }
            }
        }
        is StringDropdownField -> (options.find { it.equals(trimmedText, ignoreCase = true) } ?: trimmedText).toFormValue()
        else -> when (previousValue) {
            is FormValue.FormHyperlink -> FormHyperlinkInfo(trimmedText, previousValue.url).toFormValue()
            else -> trimmedText.toFormValue()
        }
    }
}
