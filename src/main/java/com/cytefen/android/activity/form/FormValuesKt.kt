/*
 * Builds the initial FormValues for a form by turning each component's declared default into a
 * FormValue, using one starting-value function per component kind. Components of any other kind
 * get no entry. Each function checks the default's type against the component's value type and
 * falls back to a blank value when there is no usable default. Radio defaults must match one of
 * the options, and the resulting value records that option's index.
 */
package com.cytefen.android.activity.form

import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.util.ContactUtil
import com.cytefen.smsheet.Contact

fun FormData.getStartingValues(): FormValues {
    val map = HashMap<String, FormValue>()
    components.forEach { component ->
        when (component) {
            is FormData.Component.Date -> map[component.key] = component.getStartingValue()
            is FormData.Component.Radio -> map[component.key] = component.getStartingValue()
            is FormData.Component.Checkbox -> map[component.key] = component.getStartingValue()
            is FormData.Component.Select -> map[component.key] = component.getStartingValue()
            is FormData.Component.Text -> map[component.key] = component.getStartingValue()
        }
    }

    // Set after the component loop, so a component keyed EMAIL_RECEIPT is overwritten with false.
    map["EMAIL_RECEIPT"] = false.toFormValue()

    return FormValues(map)
}

private fun FormData.Component.Text.getStartingValue(): FormValue {
    // A null default stays null and goes through the nullable toFormValue; a default of any other
    // type throws ClassCastException.
    val default = defaultValue as FormData.DefaultValue.StringValue?
    return when (valueType) {
        FormData.Component.Text.ValueType.STRING -> default?.value.toFormValue()
        FormData.Component.Text.ValueType.CONTACT -> default?.value.toFormValueForContactColumn()
    }
}

private fun FormData.Component.Checkbox.getStartingValue(): FormValue {
    // A missing default starts the box unchecked.
    val default = defaultValue as FormData.DefaultValue.BooleanValue?
    return (default?.value ?: false).toFormValue()
}

private fun FormData.Component.Date.getStartingValue(): FormValue {
    val default = defaultValue
    // Dates accept either a date-time or a string default; any other default gives a blank value.
    return when (default) {
        is FormData.DefaultValue.DateTimeValue -> default.value.toFormDateValue()
        is FormData.DefaultValue.StringValue -> default.value.toFormValue()
        else -> blankFormValue()
    }
}

private fun FormData.Component.Radio.getStartingValue(): FormValue {
    when (defaultValue) {
        is FormData.DefaultValue.StringValue -> {
            val default = defaultValue as FormData.DefaultValue.StringValue
            // The index is the position in the full options list, counting both option kinds; for
            // example, options [contact A, string "x"] with default "x" gives index 1.
            val stringOption = options.firstOrNull { it is FormData.Component.Radio.RadioOption.StringOption && it.value == default.value }
            stringOption?.let {
                val index = options.indexOf(stringOption)
                return if (index != -1) {
                    FormValue.FormStringOption(index, default.value, true)
                } else {
                    blankFormValue()
                }
            }
        }
        is FormData.DefaultValue.ContactValue -> {
            val default = defaultValue as FormData.DefaultValue.ContactValue
            val contactOption = options.firstOrNull { it is FormData.Component.Radio.RadioOption.ContactOption && it.value == default.value }
            contactOption?.let {
                val index = options.indexOf(contactOption)
                if (index == -1) return blankFormValue()

                val email = default.value.email
                // A contact default without an email is stored as a string option using its name,
                // which must then be non-null.
                if (email.isNullOrBlank()) {
                    return FormValue.FormStringOption(index, default.value.name!!, true)
                } else {
                    return FormValue.FormContactOption(index, Contact(email, default.value.name), true)
                }
            }
        }
    }
    // Reached when the default has another type or matches no option.
    return blankFormValue()
}

private fun FormData.Component.Select.getStartingValue(): FormValue {
    // Any value type other than STRING or CONTACT throws IllegalStateException.
    when (valueType) {
        FormData.Component.Select.ValueType.STRING -> {
            when (defaultValue) {
                is FormData.DefaultValue.StringValue -> {
                    val default = defaultValue as FormData.DefaultValue.StringValue
                    return if (symbolType != null) {
                        val symbols = symbolType!!.toSymbolList()
                        // Uses the position of the matching string option to pick a symbol; for
                        // example, a match at index 1 with three symbols pairs the value with
                        // symbols[1], while index 0 or no match (-1) gives a plain string value.
                        val optionIndex = options?.indexOfFirst { (it as? FormData.Component.Select.SelectOption.StringOption)?.value == default.value } ?: -1
                        if (optionIndex in 1 until symbols.size) {
                            FormSymbolInfo(default.value, symbols[optionIndex]).toFormValue()
                        } else {
                            default.value.toFormValue()
                        }
                    } else {
                        default.value.toFormValue()
                    }
                }
                is FormData.DefaultValue.MultiPicklistValue -> {
                    val default = defaultValue as FormData.DefaultValue.MultiPicklistValue
                    return default.options.toFormValue()
                }
                else -> {
                    return blankFormValue()
                }
            }
        }
        FormData.Component.Select.ValueType.CONTACT -> {
            when (defaultValue) {
                is FormData.DefaultValue.ContactValue -> {
                    val default = defaultValue as FormData.DefaultValue.ContactValue
                    // A contact default with a null email becomes a plain name value.
                    return if (default.value.email != null) {
                        ContactUtil.makeNewContact(default.value.name, default.value.email!!).toFormValue()
                    } else {
                        default.value.name.toFormValue()
                    }
                }
                is FormData.DefaultValue.MultiContactValue -> {
                    val default = defaultValue as FormData.DefaultValue.MultiContactValue
                    val contactList = default.options.map {
                        // Every contact in a multi-contact default needs an email, or the !!
                        // throws.
                        ContactUtil.makeNewContact(it.name, it.email!!)
                    }
                    return contactList.toFormValue()
                }
                else -> {
                    return blankFormValue()
                }
            }
        }
        else -> throw IllegalStateException()
    }
}
