/*
 * Decides whether form fields are shown or hidden, based on other fields' values. `add` records
 * each field's Show rule and builds a reverse index from every field the rule reads to the fields
 * that depend on it. When a field changes, `evaluateField` walks that index breadth first. It
 * evaluates each dependent's rule and passes the resulting `Visibility` to the caller's callback;
 * dependents of a field are queued only when the callback returns true. A wall-clock limit stops
 * the walk if dependencies loop. The top-level `evaluate` extensions implement each rule type
 * against `FormValues`, using case-insensitive text matching and contact matching by email and
 * name.
 */
package com.cytefen.android.activity.form

import com.cytefen.android.activity.form.FormValue.FormBlank
import com.cytefen.android.activity.form.FormValue.FormBoolean
import com.cytefen.android.activity.form.FormValue.FormContact
import com.cytefen.android.activity.form.FormValue.FormContactList
import com.cytefen.android.activity.form.FormValue.FormContactOption
import com.cytefen.android.activity.form.FormValue.FormDate
import com.cytefen.android.activity.form.FormValue.FormHyperlink
import com.cytefen.android.activity.form.FormValue.FormString
import com.cytefen.android.activity.form.FormValue.FormStringList
import com.cytefen.android.activity.form.FormValue.FormStringOption
import com.cytefen.android.activity.form.FormValue.FormSymbol
import com.cytefen.android.apiclientprovider.dto.FormData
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
import com.cytefen.android.forms.logic.evaluate as evaluateWithLookup
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.smsheet.Contact
import java.util.LinkedList
import java.util.concurrent.TimeoutException
import kotlin.math.max
import kotlin.math.min
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

class RulesEngine {
    /**
     * `NoChange` is returned for a key that has no stored rule. `Show` and `Hide` mean the rule
     * evaluated to true or false.
     */
    enum class Visibility {
        NoChange,
        Show,
        Hide,
    }

    /**
     * Maps a field key to the Show rule that controls it.
     */
    private val _mapKeyToLogic = LinkedHashMap<String, FormData.Component.Logic.Rule.OperatorRule>()
    /**
     * Reverse index: maps a field key that a rule reads to the keys of the fields whose rules read
     * it.
     */
    private val _mapFieldsChanged = LinkedHashMap<String, MutableSet<String>>()

    fun add(key: String, logic: List<FormData.Component.Logic>?) {
        if (logic == null || key.isBlank()) {
            return
        }

        // Only the first valid Show entry is used; other logic types are ignored. Calling `add`
        // again for the same key replaces its rule, but dependents already recorded under the old
        // rule's keys stay in the index.
        logic.firstOrNull { it.type == FormData.Component.Logic.LogicType.Show && it.isValid() }?.rule?.let { rule ->
            _mapKeyToLogic[key] = rule
            rule.keySet.forEach {
                if (!_mapFieldsChanged.containsKey(it)) {
                    _mapFieldsChanged[it] = mutableSetOf(key)
                } else {
                    _mapFieldsChanged[it]?.add(key)
                }
            }
        }
    }

    /**
     * Evaluates rules through the `Rule.evaluate(FormValues)` extensions defined below.
     */
    fun evaluateField(
        fieldKey: String,
        formValues: FormValues,
        onFieldEvaluated: (key: String, visibility: Visibility) -> Boolean
    ) = evaluateDependents(fieldKey, onFieldEvaluated) { it.evaluate(formValues) }

    /**
     * Same walk, but rules are evaluated by the imported `evaluateWithLookup`, which reads values
     * on demand through the supplied function.
     */
    fun evaluateField(
        fieldKey: String,
        formValueLookup: (String) -> com.cytefen.android.forms.values.FormValue?,
        onFieldEvaluated: (key: String, visibility: Visibility) -> Boolean
    ) = evaluateDependents(fieldKey, onFieldEvaluated) { it.evaluateWithLookup(formValueLookup) }

    private fun evaluateDependents(
        fieldKey: String,
        onFieldEvaluated: (key: String, visibility: Visibility) -> Boolean,
        ruleMatches: (Rule) -> Boolean
    ) {
        // Go through the circular dependencies and figure out who needs to be updated
        // and in what order, breadth first would do it.

        _mapFieldsChanged[fieldKey]?.let { connectedFields ->
            val fieldQueue: LinkedList<String> = LinkedList(connectedFields)
            val start = System.currentTimeMillis()

            while (fieldQueue.isNotEmpty()) {
                val key = fieldQueue.removeFirst()
                val visibility = evaluate(key, ruleMatches)

                // The callback's return value decides whether this field's own dependents join the
                // queue. A key can be queued more than once, and a cycle keeps re-queuing itself
                // until the time limit below.
                if (onFieldEvaluated(key, visibility)) {
                    _mapFieldsChanged[key]?.let { changedSubFields ->
                        fieldQueue.addAll(changedSubFields)
                    }
                }

                // There should be a hard breakout after some time to deal with circular dependency.
                val elapsed = System.currentTimeMillis() - start

                // At 250 ms the queue is dropped and any remaining fields keep their current
                // visibility. Every iteration that ends between 100 and 250 ms sends another
                // warning.
                if (elapsed >= 250) {
                    MetricsReporter.getInstance().reportException(
                        TimeoutException("Warning: RulesEngine evaluating for 250 ms. Force stop."),
                        false,
                        "RulesEngine ran too long"
                    )
                    fieldQueue.clear()
                    break
                } else if (elapsed >= 100) {
                    MetricsReporter.getInstance().reportException(
                        TimeoutException("Warning: RulesEngine evaluating for 100 ms"),
                        false,
                        "RulesEngine running long"
                    )
                }
            }
        }
    }

    private fun evaluate(key: String, ruleMatches: (Rule) -> Boolean): Visibility {
        // The stored rule is evaluated by the strategy supplied to `evaluateDependents`, so both
        // overloads share this mapping to `Show` or `Hide`.
        _mapKeyToLogic[key]?.let { rule ->
            return if (ruleMatches(rule)) Visibility.Show else Visibility.Hide
        }
        return Visibility.NoChange
    }
}

/**
 * Given [formValues], return `true` if the rule evaluates to true, `false` otherwise
 */
fun Rule.evaluate(formValues: FormValues): Boolean {
    // The lookup uses this rule's own `key`.
    val formValue = formValues[key]
    // A value explicitly marked not visible forces false before any type dispatch. A missing value
    // (null) is still passed on, so that `IsBlankRule` and `HasNoneOfRule` can match it.
    return if (formValue?.visible == false) false else when (this) {
        is AndRule -> evaluate(formValues)
        is OrRule -> evaluate(formValues)
        is NotRule -> evaluate(formValues)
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
 * `all` on an empty rule list gives true, and `any` in `OrRule` gives false.
 */
fun AndRule.evaluate(formValues: FormValues): Boolean = rules.all { it.evaluate(formValues) }

fun OrRule.evaluate(formValues: FormValues): Boolean = rules.any { it.evaluate(formValues) }

fun NotRule.evaluate(formValues: FormValues): Boolean = !rule.evaluate(formValues)

/**
 * Text matching here is case-sensitive, unlike `IsRule`. For example, "Abc" does not contain
 * "abc".
 */
fun ContainsRule.evaluate(formValue: FormValue?) = when(formValue) {
    is FormString -> formValue.string.contains(value.value)
    is FormHyperlink -> formValue.text.contains(value.value)
    else -> false
}

/**
 * A missing value counts as blank.
 */
fun IsBlankRule.evaluate(formValue: FormValue?) = formValue == null || formValue is FormBlank

fun CheckedRule.evaluate(formValue: FormValue?) = formValue is FormBoolean && formValue.value

/**
 * Each branch casts `value` to the type it expects through `getValue`. A rule value of another
 * type throws `ClassCastException` instead of returning false.
 */
fun IsRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormContact -> isContact(value.getValue<ContactValue>().value, formValue.contact)
        is FormString -> {
            // For a plain string compared against a contact, `isContact` receives a null email. So
            // it only matches a contact that also has no email.
            if (value is StringValue) {
                // Check text
                formValue.string.equals(value.getValue<StringValue>().value, ignoreCase = true)
            } else {
                // Check contact name
                isContact(value.getValue<ContactValue>().value, null, formValue.string)
            }
        }
        is FormDate -> {
            // Dates are in UTC
            formValue.date == value.toLocalDate()
        }
        is FormSymbol -> {
            // Symbols match on their submit text, ignoring case.
            formValue.submitText.equals(value.getValue<StringValue>().value, ignoreCase = true)
        }
        is FormContactOption -> isContact(value.getValue<ContactValue>().value, formValue.contact)
        is FormStringOption -> {
            if (value is StringValue) {
                // Check text
                formValue.text.equals(value.getValue<StringValue>().value, ignoreCase = true)
            } else {
                // Check contact name
                isContact(value.getValue<ContactValue>().value, null, formValue.text)
            }
        }
        else -> false
    }
}

/**
 * Matching is case-insensitive. Text fields can be matched either as strings or as contact names,
 * depending on the array type in the rule.
 */
fun IsAnyOfRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormContact -> isAnyOf(formValue.contact, value.getValue<ContactArrayValue>().value)
        is FormString -> {
            if (value is StringArrayValue) {
                // Check text
                isAnyOf(formValue.string, value.getValue<StringArrayValue>().value)
            } else {
                // Check contact name
                value.getValue<ContactArrayValue>().value.any { isContact(it, null, formValue.string) }
            }
        }
        is FormSymbol -> isAnyOf(formValue.submitText, value.getValue<StringArrayValue>().value)
        is FormContactOption -> isAnyOf(formValue.contact, value.getValue<ContactArrayValue>().value)
        is FormStringOption -> {
            if (value is StringArrayValue) {
                // Check text
                isAnyOf(formValue.text, value.getValue<StringArrayValue>().value)
            } else {
                // Check contact name
                value.getValue<ContactArrayValue>().value.any { isContact(it, null, formValue.text) }
            }
        }
        else -> false
    }
}

/**
 * Negates the same checks as `IsAnyOfRule`. A null value or any unsupported type still gives
 * false.
 */
fun IsNoneOfRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormContact -> !isAnyOf(formValue.contact, value.getValue<ContactArrayValue>().value)
        is FormString -> {
            if (value is StringArrayValue) {
                // Check text
                !isAnyOf(formValue.string, value.getValue<StringArrayValue>().value)
            } else {
                // Check contact name
                !value.getValue<ContactArrayValue>().value.any { isContact(it, null, formValue.string) }
            }
        }
        is FormSymbol -> !isAnyOf(formValue.submitText, value.getValue<StringArrayValue>().value)
        is FormContactOption -> !isAnyOf(formValue.contact, value.getValue<ContactArrayValue>().value)
        is FormStringOption -> {
            if (value is StringArrayValue) {
                // Check text
                !isAnyOf(formValue.text, value.getValue<StringArrayValue>().value)
            } else {
                // Check contact name
                !value.getValue<ContactArrayValue>().value.any { isContact(it, null, formValue.text) }
            }
        }
        else -> false
    }
}

/**
 * For a single string, only a contact-array rule can match; a string array gives false.
 */
fun HasAnyOfRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormContactList -> hasAnyOfContact(formValue.contactList, value.getValue<ContactArrayValue>().value)
        is FormString -> {
            if (value is ContactArrayValue) {
                value.getValue<ContactArrayValue>().value.any { isContact(it, null, formValue.string) }
            } else {
                false
            }
        }
        is FormStringList -> hasAnyOfString(formValue.stringList, value.getValue<StringArrayValue>().value)
        else -> false
    }
}

/**
 * Extra entries in the field's list are allowed. Every rule option must appear at least once,
 * ignoring case.
 */
fun HasAllOfRule.evaluate(formValue: FormValue?): Boolean {
    return when(formValue) {
        is FormContactList -> hasAllOfContact(formValue.contactList, value.getValue<ContactArrayValue>().value)
        is FormStringList -> hasAllOfString(formValue.stringList, value.getValue<StringArrayValue>().value)
        else -> false
    }
}

/**
 * Requires an equal count plus every option present. For example, list [a, b] with options [A, B]
 * is true, but list [a, a] with options [a, b] is false because b is absent.
 */
fun IsExactlyRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormContactList -> {
            val values = value.getValue<ContactArrayValue>().value
            if (formValue.contactList.size == values.size) {
                hasAllOfContact(formValue.contactList, values)
            } else {
                false
            }
        }
        is FormString -> {
            // Not sure this would be possible, but can check either
            if (value is ContactArrayValue) {
                val values = value.getValue<ContactArrayValue>().value
                values.size == 1 && isContact(values[0], null, formValue.string)
            } else if (value is StringArrayValue) {
                val values = value.getValue<StringArrayValue>().value
                // This string comparison is case-sensitive, unlike the list branches.
                values.size == 1 && values[0] == formValue.string
            } else {
                false
            }
        }
        is FormStringList -> {
            val values = value.getValue<StringArrayValue>().value
            if (formValue.stringList.size == values.size) {
                hasAllOfString(formValue.stringList, values)
            } else {
                false
            }
        }
        else -> false
    }
}

/**
 * A null value or any unsupported type counts as having none of the options, so the result is
 * true.
 */
fun HasNoneOfRule.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormContactList -> !hasAnyOfContact(formValue.contactList, value.getValue<ContactArrayValue>().value)
        is FormString -> {
            // A contact array matches the string as a contact; a string array is checked for
            // the string itself.
            if (value is ContactArrayValue) {
                !value.getValue<ContactArrayValue>().value.any { isContact(it, null, formValue.string) }
            } else {
                // `contains` here is case-sensitive.
                !value.getValue<StringArrayValue>().value.contains(formValue.string)
            }
        }
        is FormStringList -> !hasAnyOfString(formValue.stringList, value.getValue<StringArrayValue>().value)
        else -> true
    }
}

/**
 * The comparison is strict: the same day as the rule date is not before it.
 */
fun IsDateBefore.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormDate -> formValue.date.isBefore(value.toLocalDate())
        else -> false
    }
}

fun IsDateAfter.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormDate -> formValue.date.isAfter(value.toLocalDate())
        else -> false
    }
}

fun IsDateBetween.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormDate -> {
            // Taking min and max makes the range order-free. Start at day 10 and end at day 5 both
            // give the range from 5 to 10, inclusive.
            val startVal = min(start.epochValue, end.epochValue).toLocalDate()
            val endVal = max(start.epochValue, end.epochValue).toLocalDate()
            isBetween(formValue.date, startVal, endVal)
        }
        else -> false
    }
}

fun IsDateWithin.evaluate(formValue: FormValue?): Boolean {
    return when (formValue) {
        is FormDate -> {
            // "Today" uses the device's default time zone, while fixed `DateValue` dates are taken
            // in UTC.
            val todayVal = LocalDate.now()
            val offsetVal = value.toLocalDate() ?: return false
            val startVal: LocalDate
            val endVal: LocalDate
            // A negative offset looks back. For offset -7, the window runs from seven days ago up
            // to today, inclusive; a positive offset runs from today forward.
            if (value.offset < 0) {
                startVal = offsetVal
                endVal = todayVal
            } else {
                startVal = todayVal
                endVal = offsetVal
            }
            isBetween(formValue.date, startVal, endVal)
        }
        else -> false
    }
}

// Utility functions

private fun isContact(contactObject: ContactObject, contact: Contact) =
    isContact(contactObject, contact.email, contact.name)

/**
 * When either side has an email, both email and name must match, ignoring case. Contact {email x,
 * name A} against a plain string "A" (null email) gives false.
 */
private fun isContact(contactObject: ContactObject, contactEmail: String?, contactName: String?): Boolean {
    return if (contactObject.email == null && contactEmail == null) {
        // No email for either value, compare names
        contactObject.name.equals(contactName, ignoreCase = true)
    } else {
        contactObject.email.equals(contactEmail, ignoreCase = true) &&
                contactObject.name.equals(contactName, ignoreCase = true)
    }
}

private fun isAnyOf(string: String, options: List<String>): Boolean {
    return options.any { string.equals(it, ignoreCase = true) }
}

private fun hasAnyOfString(stringList: List<String>, options: List<String>): Boolean {
    return stringList.any { isAnyOf(it, options) }
}

private fun hasAllOfString(stringList: List<String>, options: List<String>): Boolean {
    // Checks that each option appears in the list, not the other way round.
    return options.all { isAnyOf(it, stringList) }
}

private fun isAnyOf(contact: Contact, options: List<ContactObject>): Boolean {
    return options.any { isContact(it, contact) }
}

private fun hasAnyOfContact(contactList: List<Contact>, options: List<ContactObject>): Boolean {
    return contactList.any { isAnyOf(it, options) }
}

private fun hasAllOfContact(contactList: List<Contact>, options: List<ContactObject>): Boolean {
    // Each option needs at least one matching contact in the list. One contact can satisfy several
    // options.
    return options.all { option -> contactList.any { isContact(option, it) } }
}

/**
 * A checked cast: a mismatched type throws `ClassCastException`.
 */
private inline fun <reified T : Any> Any?.getValue() = this as T

/**
 * @returns a [LocalDate] representation of this instance
 */
private fun RuleValue?.toLocalDate() = when(this) {
    is RelativeDateValue -> LocalDate.now().plusDays(this.offset)
    is DateValue -> this.epochValue.toLocalDate()
    else -> null
}

/**
 * @returns whether [date] falls between [start] and [end], inclusive
 */
private fun isBetween(date: LocalDate, start: LocalDate, end: LocalDate) = date == start || date == end || (date > start && date < end)

/**
 * @returns a [LocalDate] representation of this instance
 */
private fun Long.toLocalDate() =
    LocalDate(this, DateTimeZone.UTC)
