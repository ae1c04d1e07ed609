package com.cytefen.mobileshared.sheetengine.util

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.filtering.CalculationContext

/**
 * Compares two cell values as the sheet's conditions do. Numbers (and durations, as work days)
 * compare by value, dates and times by their instant (a date against a date-time by the local
 * day), text ignoring case, and a contact by email or display name. Values of kinds that do not
 * compare are neither equal nor ordered.
 *
 * With [ComparisonSemantics.FORMULA] a blank value also equals an empty text, zero and false, and
 * durations count work days as formulas do; with [ComparisonSemantics.FILTER] a blank equals only
 * a blank, and durations count work days as filters do.
 */
internal class LogicalComparator(
    private val semantics: ComparisonSemantics,
    private val context: CalculationContext
) {
    enum class ComparisonSemantics {
        FILTER,
        FORMULA
    }

    fun equals(lhs: CellValue?, rhs: CellValue?): Boolean {
        if (isBlank(lhs) || isBlank(rhs)) {
            return when {
                isBlank(lhs) && isBlank(rhs) -> true
                semantics == ComparisonSemantics.FORMULA -> isZeroLike(if (isBlank(lhs)) rhs else lhs)
                else -> false
            }
        }
        if (lhs is CellValue.ContactValue || rhs is CellValue.ContactValue) {
            return contactEquals(lhs!!, rhs!!)
        }
        return compare(lhs!!, rhs!!) == 0
    }

    fun greater(lhs: CellValue?, rhs: CellValue?): Boolean = ordered(lhs, rhs) { it > 0 }

    fun greaterOrEqual(lhs: CellValue?, rhs: CellValue?): Boolean = ordered(lhs, rhs) { it >= 0 }

    fun less(lhs: CellValue?, rhs: CellValue?): Boolean = ordered(lhs, rhs) { it < 0 }

    fun lessOrEqual(lhs: CellValue?, rhs: CellValue?): Boolean = ordered(lhs, rhs) { it <= 0 }

    private inline fun ordered(lhs: CellValue?, rhs: CellValue?, test: (Int) -> Boolean): Boolean {
        if (isBlank(lhs) || isBlank(rhs)) return false
        return compare(lhs!!, rhs!!)?.let(test) ?: false
    }

    /** Negative, zero or positive; null when the two values do not compare. */
    private fun compare(lhs: CellValue, rhs: CellValue): Int? {
        number(lhs)?.let { left -> return number(rhs)?.let { left.compareTo(it) } }
        if (lhs is CellValue.BooleanValue) return (rhs as? CellValue.BooleanValue)?.let { lhs.boolean.compareTo(it.boolean) }
        if (lhs is CellValue.StringValue) return (rhs as? CellValue.StringValue)?.let { lhs.string.compareTo(it.string, ignoreCase = true) }
        val leftMillis = millis(lhs) ?: return null
        val rightMillis = millis(rhs) ?: return null
        // A plain date stands for its whole day: the other side is taken to its local day.
        return if (lhs is CellValue.DateValue || rhs is CellValue.DateValue) {
            CellValue.DateValue.localDateOf(leftMillis).millisecondsValue
                .compareTo(CellValue.DateValue.localDateOf(rightMillis).millisecondsValue)
        } else {
            leftMillis.compareTo(rightMillis)
        }
    }

    private fun number(value: CellValue): Double? = when (value) {
        is CellValue.DoubleValue -> value.value
        is CellValue.ProjectDurationValue ->
            if (semantics == ComparisonSemantics.FORMULA) value.duration.totalWorkDaysForFormula(context)
            else value.duration.totalWorkDaysForFilter(context)
        else -> null
    }

    private fun millis(value: CellValue): Long? = when (value) {
        is CellValue.DateValue -> value.millisecondsValue
        is CellValue.DateTimeValue -> value.millisecondsValue
        is CellValue.ProjectDateValue -> value.millisecondsValue
        else -> null
    }

    private fun contactEquals(lhs: CellValue, rhs: CellValue): Boolean {
        val left = (lhs as? CellValue.ContactValue)?.contact
        val right = (rhs as? CellValue.ContactValue)?.contact
        return when {
            left != null && right != null ->
                if (left.isCurrentUser() || right.isCurrentUser()) {
                    context.isCurrentUser(left) && context.isCurrentUser(right)
                } else {
                    left.email.equals(right.email, ignoreCase = true)
                }
            rhs is CellValue.StringValue -> matchesText(left!!, rhs.string)
            lhs is CellValue.StringValue -> matchesText(right!!, lhs.string)
            else -> false
        }
    }

    private fun matchesText(contact: com.cytefen.mobileshared.sheetengine.data.Contact, text: String) =
        contact.email.equals(text, ignoreCase = true) ||
            context.getContactDisplayName(contact).equals(text, ignoreCase = true)

    private fun isBlank(value: CellValue?) = value == null || (value is CellValue.StringValue && value.string.isEmpty())

    private fun isZeroLike(value: CellValue?) = when (value) {
        is CellValue.DoubleValue -> value.value == 0.0
        is CellValue.BooleanValue -> !value.boolean
        else -> false
    }
}
