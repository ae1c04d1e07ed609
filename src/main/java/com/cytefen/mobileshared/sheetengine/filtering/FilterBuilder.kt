package com.cytefen.mobileshared.sheetengine.filtering

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.CellValueRange
import com.cytefen.mobileshared.sheetengine.util.CellValueFilteringOperations
import com.cytefen.mobileshared.sheetengine.util.LogicalComparator
import com.cytefen.mobileshared.sheetengine.util.SetContainsComparator
import com.cytefen.mobileshared.sheetengine.util.SetEqualsComparator
import com.cytefen.mobileshared.sheetengine.util.UnixDuration

fun CellValue?.isTrue(): Boolean = when (this) {
    is CellValue.BooleanValue -> this.boolean
    else -> false
}

/**
 * Null counts as false, while isTrue treats null as not true. Any non-boolean value is neither
 * true nor false.
 */
fun CellValue?.isFalse(): Boolean = when (this) {
    is CellValue.BooleanValue -> !this.boolean
    null -> true
    else -> false
}

/**
 * This compares against a local date, while isFuture and isPast compare against
 * DateTimeValue.today(). All three use FORMULA semantics, unlike the FILTER semantics in the
 * comparison helpers below.
 */
fun CellValue?.isToday(context: CalculationContext): Boolean {
    return LogicalComparator(LogicalComparator.ComparisonSemantics.FORMULA, context).equals(
        this,
        CellValue.DateValue.localToday()
    )
}

fun CellValue?.isFuture(context: CalculationContext): Boolean {
    return LogicalComparator(LogicalComparator.ComparisonSemantics.FORMULA, context).greater(
        this,
        CellValue.DateTimeValue.today()
    )
}

fun CellValue?.isPast(context: CalculationContext): Boolean {
    return LogicalComparator(LogicalComparator.ComparisonSemantics.FORMULA, context).less(
        this,
        CellValue.DateTimeValue.today()
    )
}

fun CellValue?.isDate(): Boolean {
    return when (this) {
        is CellValue.DateValue,
        is CellValue.DateTimeValue,
        is CellValue.ProjectDateValue -> true

        else -> false
    }
}

fun CellValue?.isNumber(): Boolean {
    return when (this) {
        is CellValue.DoubleValue,
        is CellValue.ProjectDurationValue -> true
        else -> false
    }
}

fun CellValue?.isCurrentUser(context: CalculationContext): Boolean {
    // Throws for any non-contact value, including null, instead of returning false.
    val contactValue = this as? CellValue.ContactValue ?: throw IllegalArgumentException("Expected contact value")
    return context.isCurrentUser(contactValue.contact)
}

/**
 * Both ends are inclusive, so a value of 7 covers today minus 7 days through today, eight dates in
 * all. toLong truncates fractions, so 2.9 acts as 2.
 */
fun CellValue?.isLastNDays(context: CalculationContext, value: CellValue?): Boolean {
    val today = CellValue.DateValue.localToday()
    val duration = value as? CellValue.DoubleValue ?: throw IllegalArgumentException("Expected double value")
    return CellValueRange(today + UnixDuration.days(-duration.value.toLong()), today)
        .contains(
            context,
            this,
            CellValueRange.Boundary.INCLUSIVE,
            CellValueRange.Boundary.INCLUSIVE,
            LogicalComparator.ComparisonSemantics.FORMULA
        )
}

/**
 * This mirrors isLastNDays going forward: both ends are inclusive and a fractional count is
 * truncated toward zero.
 */
fun CellValue?.isNextNDays(context: CalculationContext, value: CellValue?): Boolean {
    val today = CellValue.DateValue.localToday()
    val duration = value as? CellValue.DoubleValue ?: throw IllegalArgumentException("Expected double value")
    return CellValueRange(today, today + UnixDuration.days(duration.value.toLong()))
        .contains(
            context,
            this,
            CellValueRange.Boundary.INCLUSIVE,
            CellValueRange.Boundary.INCLUSIVE,
            LogicalComparator.ComparisonSemantics.FORMULA
        )
}

fun CellValue?.equals(context: CalculationContext, value: CellValue?): Boolean {
    return LogicalComparator(LogicalComparator.ComparisonSemantics.FILTER, context)
        .equals(this, value)
}

fun CellValue?.greater(context: CalculationContext, value: CellValue?): Boolean {
    return LogicalComparator(LogicalComparator.ComparisonSemantics.FILTER, context)
        .greater(this, value)
}

fun CellValue?.greaterOrEqual(context: CalculationContext, value: CellValue?): Boolean {
    return LogicalComparator(LogicalComparator.ComparisonSemantics.FILTER, context)
        .greaterOrEqual(this, value)
}

fun CellValue?.less(context: CalculationContext, value: CellValue?): Boolean {
    return LogicalComparator(LogicalComparator.ComparisonSemantics.FILTER, context)
        .less(this, value)
}

fun CellValue?.lessOrEqual(context: CalculationContext, value: CellValue?): Boolean {
    return LogicalComparator(LogicalComparator.ComparisonSemantics.FILTER, context)
        .lessOrEqual(this, value)
}

fun CellValue?.contains(value: CellValue?): Boolean {
    return CellValueFilteringOperations().contains(this ?: return false, value ?: return false)
}

/**
 * Null and whitespace-only strings are blank. Values of any other type never are.
 */
fun CellValue?.isBlank(): Boolean {
    return when (this) {
        is CellValue.StringValue -> this.string.isBlank()
        null -> true
        else -> false
    }
}

fun CellValue?.between(
    context: CalculationContext,
    left: CellValue?,
    right: CellValue?
): Boolean {
    // Both bounds are inclusive and compared with FILTER semantics.
    return CellValueRange(left, right).contains(
        context,
        this,
        CellValueRange.Boundary.INCLUSIVE,
        CellValueRange.Boundary.INCLUSIVE,
        LogicalComparator.ComparisonSemantics.FILTER
    )
}

fun CellValue?.setContains(context: CalculationContext, value: CellValue?): Boolean {
    return SetContainsComparator(LogicalComparator.ComparisonSemantics.FILTER, context).contains(
        this ?: return false,
        value ?: return false
    )
}

/**
 * setSize is passed through unchanged to SetEqualsComparator.
 */
fun CellValue?.setEquals(context: CalculationContext, value: CellValue?, setSize: Int): Boolean {
    return SetEqualsComparator(
        LogicalComparator.ComparisonSemantics.FILTER,
        context,
        setSize
    ).equals(this ?: return false, value ?: return false)
}
