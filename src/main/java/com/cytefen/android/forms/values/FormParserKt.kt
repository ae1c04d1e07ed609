/*
 * Turns raw input into FormValue instances: typed text, a chosen option index, picked contacts,
 * barcodes, dates, locations and links. Null or blank strings map to FormBlank throughout, so the
 * text helpers never return an empty FormString. The parse functions branch on the concrete field
 * definition type to decide which kind of FormValue to build.
 */
package com.cytefen.android.forms.values

import com.google.android.gms.vision.barcode.Barcode
import com.cytefen.android.activity.form.FormHyperlinkInfo
import com.cytefen.android.barcode.getStringValue
import com.cytefen.android.contacts.model.ContactInfo
import com.cytefen.android.forms.definition.ContactFieldDefinition
import com.cytefen.android.forms.definition.FormDataFieldDefinition
import com.cytefen.android.forms.definition.FormDataFieldDefinition.Validation
import com.cytefen.android.forms.definition.RadioGroupFieldDefinition
import com.cytefen.android.forms.definition.StringDropdownFieldDefinition
import com.cytefen.android.forms.definition.SymbolDropdownFieldDefinition
import com.cytefen.android.forms.values.FormValue.FormBlank
import com.cytefen.android.forms.values.FormValue.FormBoolean
import com.cytefen.android.forms.values.FormValue.FormContact
import com.cytefen.android.forms.values.FormValue.FormContactList
import com.cytefen.android.forms.values.FormValue.FormDate
import com.cytefen.android.forms.values.FormValue.FormHyperlink
import com.cytefen.android.forms.values.FormValue.FormString
import com.cytefen.android.forms.values.FormValue.FormStringList
import com.cytefen.android.forms.values.FormValue.FormSymbol
import com.cytefen.android.framework.model.LocationData
import com.cytefen.android.framework.model.ParsedContacts
import com.cytefen.android.util.ContactUtil.makeNewContact
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions

import org.joda.time.DateTime
import org.joda.time.LocalDate

fun blankFormValue(): FormBlank = FormBlank()

fun Boolean.toFormValue(): FormBoolean = FormBoolean(this)
/**
 * Whitespace-only input counts as blank, but non-blank text is kept as given, without trimming.
 */
fun String?.toFormValue(): FormValue {
    return if (this.isNullOrBlank()) {
        blankFormValue()
    } else {
        FormString(this)
    }
}

/**
 * Text that parses to contacts becomes a FormContactList of all of them. Otherwise the leftover
 * free text becomes a string or a blank.
 */
fun String?.toFormValueForContactColumn(): FormValue {
    return if (isNullOrBlank()) {
        blankFormValue()
    } else {
        val parsedContacts = ParsedContacts(this, true)
        if (parsedContacts.contacts.isNotEmpty()) parsedContacts.contacts.toFormValue()
        else parsedContacts.freetext.toFormValue()
    }
}

fun String?.toFormDateValue(): FormValue {
    // Joda's DateTime parses the string as an ISO date-time, and toLocalDate then drops the time
    // of day.
    return if (isNullOrBlank()) blankFormValue() else DateTime(this).toLocalDate().toFormValue()
}

fun Barcode.toFormValue(): FormString = FormString(getStringValue())

fun FormHyperlinkInfo.toFormValue(): FormValue {
    return if (text.isBlank()) {
        FormBlank()
    } else {
        FormHyperlink(text, url)
    }
}

fun LocationData.toFormValue(): FormHyperlink {
    return FormHyperlink(formattedLatLngString, uri)
}

fun FormSymbolInfo.toFormValue(): FormSymbol = FormSymbol(text, symbol)

fun LocalDate.toFormValue(): FormDate = FormDate(this@toFormValue)

fun ContactInfo.toFormValue(): FormValue {
    // With an email, a new contact is built from the name and the email. Without one, only the
    // name is kept, as text or as blank.
    return email?.let { makeNewContact(name, it).toFormValue() } ?: name.toFormValue()
}

fun Contact.toFormValue(): FormContact = FormContact(this@toFormValue)

/**
 * selectedIndex must fall within the options, or the list access throws. Any other definition type
 * throws IllegalStateException.
 */
fun FormDataFieldDefinition.parseOptionIndex(selectedIndex: Int): FormValue {
    return when (this) {
        is StringDropdownFieldDefinition -> (options[selectedIndex] as String).toFormValue()
        is SymbolDropdownFieldDefinition -> {
            val symbolInfo = FormSymbolInfo(options[selectedIndex] as String, symbols[selectedIndex])
            symbolInfo.toFormValue()
        }
        is RadioGroupFieldDefinition -> {
            val label = options[selectedIndex] as String
            val contact = contactOptions?.get(selectedIndex)
            // A radio option backed by a contact gives a contact option, otherwise a string
            // option; both keep the index and pass true.
            if (contact != null) FormValue.FormContactOption(selectedIndex, contact, true)
            else FormValue.FormStringOption(selectedIndex, label, true)
        }
        else -> throw IllegalStateException()
    }
}

fun List<String>.toFormStringList(): FormStringList = FormStringList(this)

fun List<Contact>.toFormValue(): FormContactList = FormContactList(this)

@JvmName("stringListToFormValue")
fun List<String>.toFormValue(): FormStringList = FormStringList(this)

/**
 * The cast means any non-contact definition throws ClassCastException. Single-select fields keep
 * only the first contact and reject an empty list.
 */
fun FormDataFieldDefinition.parseContactList(contacts: List<Contact>): FormValue {
    return when {
        (this as ContactFieldDefinition).allowMultipleSelections -> contacts.toFormValue()
        contacts.isEmpty() -> throw IllegalStateException()
        else -> contacts.first().toFormValue()
    }
}

fun FormDataFieldDefinition.parseText(text: CharSequence?, previousValue: FormValue?): FormValue {
    val trimmedText = text?.toString()?.trim() ?: ""

    return if (this is ContactFieldDefinition) {
        var value: FormValue? = null
        // Every option is visited and later matches overwrite earlier ones, so the last label or
        // email equal to the text, ignoring case, wins.
        options.forEach(object : ContactListOptions.Handler {
            override fun handle(label: String?) {
                if (trimmedText.equals(label, ignoreCase = true)) {
                    value = label.toFormValue()
                }
            }

            override fun handle(contact: Contact?) {
                if (trimmedText.equals(contact?.email, ignoreCase = true)) {
                    value = contact!!.toFormValue()
                }
            }
        })
        // With no option match, the text is parsed as contacts and the first contact is used;
        // failing that, the free text is used.
        value ?: run {
            val parsedContacts = ParsedContacts(trimmedText, true)
            if (parsedContacts.contacts.isNotEmpty()) parsedContacts.contacts.first().toFormValue() else parsedContacts.freetext.toFormValue()
        }
    } else if (this is StringDropdownFieldDefinition) {
        // A case-insensitive match returns the option's own spelling, so "yes" becomes "Yes" when
        // "Yes" is an option.
        options.firstOrNull { trimmedText.equals(it, ignoreCase = true) }?.toFormValue() ?: trimmedText.toFormValue()
    } else if (previousValue is FormValue.FormHyperlink) {
        FormHyperlinkInfo(trimmedText, previousValue.url).toFormValue()
    } else {
        trimmedText.toFormValue()
    }
}

fun FormDataFieldDefinition.parsePhoneNumber(phoneNumberText: CharSequence?, format: Validation.PhoneNumber.Format): FormValue {
    // The input is taken as is, without checking it against the format
    return FormString(phoneNumberText.toString(), format)
}
