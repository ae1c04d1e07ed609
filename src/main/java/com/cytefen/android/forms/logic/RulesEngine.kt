/*
 * Decides whether a form's logic rules hold for the current field values. The entry point looks up
 * the rule's own key through a caller-supplied lookup and returns false for an invisible field. It
 * then dispatches on the rule subtype. And, Or and Not rules recurse with the same lookup, while
 * leaf rules get the one resolved value and match it by its runtime type. The helpers at the end
 * compare strings and contacts without regard to case and turn epoch values into UTC dates. No
 * state is kept, but relative-date rules read the device clock on every call.
 */
package com.cytefen.android.forms.logic

import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.CheckedRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.ContainsRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.HasAllOfRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.HasAnyOfRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.HasNoneOfRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.IsAnyOfRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.IsBlankRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.IsDateAfter
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.IsDateBefore
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.IsDateBetween
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.IsDateWithin
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.IsExactlyRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.IsNoneOfRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.IsRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.NotRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.OperatorRule.AndRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.OperatorRule.OrRule
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.RuleValue
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.RuleValue.ContactValue
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.RuleValue.DateValue
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.RuleValue.RelativeDateValue
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.RuleValue.StringValue
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.RuleValueArray.ContactArrayValue
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule.RuleValueArray.StringArrayValue
import com.cytefen.android.apiclientprovider.dto.FormData.ContactObject
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.forms.values.FormValue.FormBlank
import com.cytefen.android.forms.values.FormValue.FormBoolean
import com.cytefen.android.forms.values.FormValue.FormContact
import com.cytefen.android.forms.values.FormValue.FormContactList
import com.cytefen.android.forms.values.FormValue.FormContactOption
import com.cytefen.android.forms.values.FormValue.FormDate
import com.cytefen.android.forms.values.FormValue.FormHyperlink
import com.cytefen.android.forms.values.FormValue.FormString
import com.cytefen.android.forms.values.FormValue.FormStringList
import com.cytefen.android.forms.values.FormValue.FormStringOption
import com.cytefen.android.forms.values.FormValue.FormSymbol
import com.cytefen.smsheet.Contact
import kotlin.math.max
import kotlin.math.min
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

/**
 * Every rule, And, Or and Not included, is first checked against the value for its own key. A null
 * lookup result does not stop evaluation here; leaf rules receive null and treat it case by case.
 */
fun Rule.evaluate(formValueLookup: (String) -> FormValue?): Boolean {
    // A rule on a component that is not visible never matches.
    val formValue = formValueLookup(key)
    // Only a value that exists and is flagged not visible short-circuits, so even IsBlank and Not
    // rules on a hidden field yield false.
    if (formValue != null && !formValue.visible) {
        return false
    }

    // The when has no else branch, so a new Rule subtype will not compile until it gets a branch
    // here.
    return when (this) {
        is AndRule -> evaluate(formValueLookup)
        is OrRule -> evaluate(formValueLookup)
        is NotRule -> evaluate(formValueLookup)
        is ContainsRule -> evaluate(formValue)
        is IsBlankRule -> evaluate(formValue)
        is CheckedRule -> evaluate(formValue)
        is IsRule -> evaluate(formValue)
        is IsAnyOfRule -> evaluate(formValue)
        is IsNoneOfRule -> evaluate(formValue)
        is HasAnyOfRule -> evaluate(formValue)
        is HasAllOfRule -> evaluate(formValue)
        is IsExactlyRule -> evaluate(formValue)
        is HasNoneOfRule -> evaluate(formValue)
        is IsDateBefore -> evaluate(formValue)
        is IsDateAfter -> evaluate(formValue)
        is IsDateBetween -> evaluate(formValue)
        is IsDateWithin -> evaluate(formValue)
    }
}

/**
 * The all call stops at the first false child; an empty rule list yields true.
 */
fun AndRule.evaluate(formValueLookup: (String) -> FormValue?): Boolean {
    return rules.all { it.evaluate(formValueLookup) }
}

/**
 * The any call stops at the first true child; an empty rule list yields false.
 */
fun OrRule.evaluate(formValueLookup: (String) -> FormValue?): Boolean {
    return rules.any { it.evaluate(formValueLookup) }
}

/**
 * Negation also needs the Not rule's own key to hold a non-blank value. If that field is null or
 * FormBlank the result is false, even when the inner rule is false.
 */
fun NotRule.evaluate(formValueLookup: (String) -> FormValue?): Boolean {
    val formValue = formValueLookup(key)
    return !rule.evaluate(formValueLookup) && formValue != null && formValue !is FormBlank
}

/**
 * Matching is case-sensitive here, unlike the equality rules below. Only text and hyperlink values
 * can match.
 */
fun ContainsRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormString -> formValue.string.contains(value.value, ignoreCase = false)
        is FormHyperlink -> formValue.text.contains(value.value, ignoreCase = false)
        else -> false
    }
}

/**
 * A missing value counts as blank, the same as FormBlank.
 */
fun IsBlankRule.evaluate(formValue: FormValue?): Boolean {
    return formValue == null || formValue is FormBlank
}

fun CheckedRule.evaluate(formValue: FormValue?): Boolean {
    return formValue is FormBoolean && formValue.value
}

/**
 * The rule value is cast to the kind each field type expects. For FormContact that is
 * ContactValue, and for FormSymbol it is StringValue. Plain text matched against a contact is
 * treated as a name with no email. For FormDate, a rule value that is neither a date nor a
 * relative date converts to null and so never equals.
 */
fun IsRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormString -> when (val value = value) {
            is StringValue -> formValue.string.equals(value.value, ignoreCase = true)
            else -> (value as ContactValue).value.isContact(null, formValue.string)
        }
        is FormContact -> (value as ContactValue).value.isContact(formValue.contact)
        is FormContactOption -> (value as ContactValue).value.isContact(formValue.contact)
        is FormDate -> formValue.date == value.toLocalDate()
        is FormStringOption -> when (val value = value) {
            is StringValue -> formValue.text.equals(value.value, ignoreCase = true)
            else -> (value as ContactValue).value.isContact(null, formValue.text)
        }
        is FormSymbol -> formValue.submitText.equals(((value as StringValue).value), ignoreCase = true)
        else -> false
    }
}

/**
 * The inner when covers both array kinds without an else. Text fields compare case-insensitively
 * against string options, or by name only against contact options.
 */
fun IsAnyOfRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormContact -> formValue.contact.isAnyOf((value as ContactArrayValue).value)
        is FormString -> when (val value = value) {
            is StringArrayValue -> formValue.string.isAnyOf(value.value)
            is ContactArrayValue -> value.value.any { it.isContact(null, formValue.string) }
        }
        is FormContactOption -> formValue.contact.isAnyOf((value as ContactArrayValue).value)
        is FormStringOption -> when (val value = value) {
            is StringArrayValue -> formValue.text.isAnyOf(value.value)
            is ContactArrayValue -> value.value.any { it.isContact(null, formValue.text) }
        }
        is FormSymbol -> formValue.submitText.isAnyOf(((value as StringArrayValue).value))
        else -> false
    }
}

/**
 * Each branch negates its IsAnyOf counterpart, but field types with no branch still give false
 * rather than true.
 */
fun IsNoneOfRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormContact -> !formValue.contact.isAnyOf((value as ContactArrayValue).value)
        is FormString -> when (val value = value) {
            is StringArrayValue -> !formValue.string.isAnyOf(value.value)
            is ContactArrayValue -> !value.value.any { it.isContact(null, formValue.string) }
        }
        is FormContactOption -> !formValue.contact.isAnyOf((value as ContactArrayValue).value)
        is FormStringOption -> when (val value = value) {
            is StringArrayValue -> !formValue.text.isAnyOf(value.value)
            is ContactArrayValue -> !value.value.any { it.isContact(null, formValue.text) }
        }
        is FormSymbol -> !formValue.submitText.isAnyOf(((value as StringArrayValue).value))
        else -> false
    }
}

/**
 * A single text field never matches a string array here. It can match only a contact array, by
 * name.
 */
fun HasAnyOfRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormString -> when (val value = value) {
            is StringArrayValue -> false
            is ContactArrayValue -> value.value.any { it.isContact(null, formValue.string) }
        }
        is FormContactList -> formValue.contactList.hasAnyOfContact((value as ContactArrayValue).value)
        is FormStringList -> formValue.stringList.hasAnyOfString((value as StringArrayValue).value)
        else -> false
    }
}

/**
 * The text-against-string-array branch uses case-sensitive list containment. FormBlank gives
 * false, while null and any other unlisted type fall through to true.
 */
fun HasNoneOfRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormString -> when (val value = value) {
            is StringArrayValue -> !value.value.contains(formValue.string)
            is ContactArrayValue -> !value.value.any { it.isContact(null, formValue.string) }
        }
        is FormContactList -> !formValue.contactList.hasAnyOfContact((value as ContactArrayValue).value)
        is FormStringList -> !formValue.stringList.hasAnyOfString((value as StringArrayValue).value)
        is FormBlank -> false
        else -> true
    }
}

/**
 * Only list fields can hold all of the options; every other field type gives false.
 */
fun HasAllOfRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormContactList -> formValue.contactList.hasAllOfContact((value as ContactArrayValue).value)
        is FormStringList -> formValue.stringList.hasAllOfString((value as StringArrayValue).value)
        else -> false
    }
}

/**
 * A list matches when the sizes are equal and every option is present. For example, the field [a,
 * b] with options [a, a] passes: both sizes are 2 and a is present. The field [a, a] with options
 * [a, b] fails because b is missing.
 */
fun IsExactlyRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormString -> when (val value = value) {
            is StringArrayValue -> value.value.size == 1 && value.value[0] == formValue.string
            is ContactArrayValue -> value.value.size == 1 && value.value[0].isContact(null, formValue.string)
        }
        is FormContactList -> {
            val value = (value as ContactArrayValue).value
            formValue.contactList.size == value.size && formValue.contactList.hasAllOfContact(value)
        }
        is FormStringList -> {
            val value = (value as StringArrayValue).value
            formValue.stringList.size == value.size && formValue.stringList.hasAllOfString(value)
        }
        else -> false
    }
}

fun IsDateBefore.evaluate(formValue: FormValue?): Boolean {
    // The safe cast and the elvis return give false when the field is not a date.
    return (formValue as? FormDate)?.date?.isBefore(value.toLocalDate()) ?: return false
}

fun IsDateAfter.evaluate(formValue: FormValue?): Boolean {
    return (formValue as? FormDate)?.date?.isAfter(value.toLocalDate()) ?: return false
}

/**
 * Both ends are inclusive through isBetween. For example, a start of 10 Jan and an end of 5 Jan
 * are swapped, so 5 Jan through 10 Jan match.
 */
fun IsDateBetween.evaluate(formValue: FormValue?): Boolean {
    if (formValue !is FormDate) return false

    val startEpochDate = min(start.epochValue, end.epochValue) // Ensure start date is before end date
    val endEpochDate = max(start.epochValue, end.epochValue)

    return formValue.date.isBetween(startEpochDate.toLocalDate(), endEpochDate.toLocalDate())
}

/**
 * The value is a relative date measured in days from today. An offset of -7 on the 20th matches
 * the 13th through the 20th, and an offset of 0 matches only today.
 */
fun IsDateWithin.evaluate(formValue: FormValue?): Boolean {
    if (formValue !is FormDate) return false

    val today = LocalDate.now()
    // A value that does not convert to a date makes the rule false.
    val endDate = value.toLocalDate() ?: return false

    // The offset's sign picks which end of the window today sits at, so the range passed to
    // isBetween stays in order.
    return if (value.offset < 0)
        formValue.date.isBetween(endDate, today)
    else
        formValue.date.isBetween(today, endDate)
}

/**
 * A Contact is compared by its email and name through the overload below.
 */
fun ContactObject.isContact(contact: Contact): Boolean {
    return isContact(contact.email, contact.name)
}

fun ContactObject.isContact(contactEmail: String?, contactName: String?): Boolean {
    // Names only are compared when neither side has an email. Once either side has one, both the
    // emails and the names must match, ignoring case. A null email never equals a non-null one.
    return if (email == null && contactEmail == null)
        name.equals(contactName, ignoreCase = true)
    else
        email.equals(contactEmail, true) && name.equals(contactName, ignoreCase = true)
}

/**
 * Comparison ignores case; an empty option list gives false.
 */
fun String.isAnyOf(options: List<String>): Boolean {
    return options.any { equals(it, ignoreCase = true) }
}

fun List<String>.hasAnyOfString(options: List<String>): Boolean {
    return any { it.isAnyOf(options) }
}

/**
 * Every option must appear somewhere in the receiver list, so an empty option list gives true.
 * Extra entries in the receiver are allowed.
 */
fun List<String>.hasAllOfString(options: List<String>): Boolean {
    return options.all { it.isAnyOf(this) }
}

/**
 * True when any option matches this contact by email and name.
 */
fun Contact.isAnyOf(options: List<ContactObject>): Boolean {
    return options.any { it.isContact(this) }
}

/**
 * True when at least one contact in the list matches at least one option.
 */
fun List<Contact>.hasAnyOfContact(options: List<ContactObject>): Boolean {
    return any { it.isAnyOf(options) }
}

fun List<Contact>.hasAllOfContact(options: List<ContactObject>): Boolean {
    // Each option needs some matching contact in the list; an empty option list gives true.
    return options.all { obj -> any { obj.isContact(it) } }
}

/**
 * Relative offsets are counted in days from the device's current local date. String and contact
 * values give null.
 */
fun RuleValue.toLocalDate(): LocalDate? {
    return when (this) {
        is RelativeDateValue -> LocalDate.now().plusDays(offset)
        is DateValue -> epochValue.toLocalDate()
        else -> null
    }
}

fun LocalDate.isBetween(start: LocalDate, end: LocalDate): Boolean {
    // Both ends are inclusive. If start is after end, only dates equal to one of the two ends
    // match.
    return this == start || this == end || this.isAfter(start) && this.isBefore(end)
}

/**
 * Joda reads the Long as an epoch instant in milliseconds and takes the calendar date it falls on
 * in UTC.
 */
fun Long.toLocalDate(): LocalDate {
    return LocalDate(this, DateTimeZone.UTC)
}
