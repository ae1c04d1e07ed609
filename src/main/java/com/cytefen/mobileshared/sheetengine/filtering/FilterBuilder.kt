/*
 * Defines null-tolerant predicates on CellValue, and a builder that turns filter operators and
 * their arguments into column or row conditions. Each add method wraps a predicate in a lambda
 * that applies the inverted flag, and addCondition(columnId, evaluator) appends it as a
 * ColumnCondition to a shared mutable list. build hands that same list to a Filter, so the
 * predicates run only when the filter evaluates rows, against the context given then. Comparisons
 * and set checks use FILTER semantics, while today, past, future and N-day checks use FORMULA
 * semantics and read the current date on each call.
 */
package com.cytefen.mobileshared.sheetengine.filtering

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.CellValueRange
import com.cytefen.mobileshared.sheetengine.util.CellValueFilteringOperations
import com.cytefen.mobileshared.sheetengine.util.LogicalComparator
import com.cytefen.mobileshared.sheetengine.util.SetContainsComparator
import com.cytefen.mobileshared.sheetengine.util.SetEqualsComparator
import com.cytefen.mobileshared.sheetengine.util.UnixDuration

/**
 * Only a BooleanValue holding true counts; null and every other type, such as a string or number,
 * give false.
 */
fun CellValue?.isTrue(): Boolean = when (this) {
    is CellValue.BooleanValue -> this.boolean
    else -> false
}

/**
 * Null counts as false, so an empty cell matches, but non-boolean values never do; isTrue and
 * isFalse are therefore not complements.
 */
fun CellValue?.isFalse(): Boolean = when (this) {
    is CellValue.BooleanValue -> !this.boolean
    null -> true
    else -> false
}

/**
 * Compares with the local date computed on each call, so a built filter's result changes as the
 * date changes.
 */
fun CellValue?.isToday(context: CalculationContext): Boolean {
    return LogicalComparator(LogicalComparator.ComparisonSemantics.FORMULA, context).equals(
        this,
        CellValue.DateValue.localToday()
    )
}

/**
 * Uses DateTimeValue.today() where isToday uses DateValue.localToday(); LogicalComparator decides
 * how a date-only cell compares with it.
 */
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

/**
 * ProjectDateValue counts as a date alongside plain dates and date-times.
 */
fun CellValue?.isDate(): Boolean {
    return when (this) {
        is CellValue.DateValue,
        is CellValue.DateTimeValue,
        is CellValue.ProjectDateValue -> true

        else -> false
    }
}

/**
 * ProjectDurationValue counts as a number as well as DoubleValue.
 */
fun CellValue?.isNumber(): Boolean {
    return when (this) {
        is CellValue.DoubleValue,
        is CellValue.ProjectDurationValue -> true
        else -> false
    }
}

fun CellValue?.isCurrentUser(context: CalculationContext): Boolean {
    // Any non-contact value, including null, is not the current user.
    val contactValue = this as? CellValue.ContactValue ?: return false
    return context.isCurrentUser(contactValue.contact)
}

/**
 * The range runs from today minus N days to today, both inclusive: for N = 7 both the day 7 days
 * ago and today match. The argument must be a DoubleValue or this throws, and toLong drops the
 * fraction, so 2.9 acts as 2.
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
 * The range runs from today to today plus N days, both inclusive; the same DoubleValue requirement
 * and truncation apply as in isLastNDays.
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

/**
 * Because this takes a context as well, it does not clash with the member equals(Any?); a call
 * with a single argument still reaches the member.
 */
fun CellValue?.equals(context: CalculationContext, value: CellValue?): Boolean {
    return LogicalComparator(LogicalComparator.ComparisonSemantics.FILTER, context)
        .equals(this, value)
}

/**
 * This and the next three each build a new FILTER comparator on every call and leave null handling
 * to it.
 */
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

/**
 * Null on either side returns false before any comparison, so a blank cell contains nothing and a
 * null argument matches nothing.
 */
fun CellValue?.contains(value: CellValue?): Boolean {
    return CellValueFilteringOperations().contains(this ?: return false, value ?: return false)
}

/**
 * Null and whitespace-only strings are blank; any non-string value, even zero or false, is not.
 */
fun CellValue?.isBlank(): Boolean {
    return when (this) {
        is CellValue.StringValue -> this.string.isBlank()
        null -> true
        else -> false
    }
}

/**
 * Both bounds are inclusive, so between 1 and 5 matches 1 and 5; the bounds are passed to
 * CellValueRange in the order given.
 */
fun CellValue?.between(
    context: CalculationContext,
    left: CellValue?,
    right: CellValue?
): Boolean {
    return CellValueRange(left, right).contains(
        context,
        this,
        CellValueRange.Boundary.INCLUSIVE,
        CellValueRange.Boundary.INCLUSIVE,
        LogicalComparator.ComparisonSemantics.FILTER
    )
}

/**
 * A null cell or a null element gives false without consulting the comparator.
 */
fun CellValue?.setContains(context: CalculationContext, value: CellValue?): Boolean {
    return SetContainsComparator(LogicalComparator.ComparisonSemantics.FILTER, context).contains(
        this ?: return false,
        value ?: return false
    )
}

/**
 * setSize is passed through to SetEqualsComparator; the builder gives it the full argument list's
 * size while comparing one element at a time.
 */
fun CellValue?.setEquals(context: CalculationContext, value: CellValue?, setSize: Int): Boolean {
    return SetEqualsComparator(
        LogicalComparator.ComparisonSemantics.FILTER,
        context,
        setSize
    ).equals(this ?: return false, value ?: return false)
}

/**
 * Collects conditions in call order. build passes this same list without copying, so conditions
 * added after build also appear in that filter.
 */
internal class FilterBuilder(
    val name: String,
    val conjunction: FilterConjunction,
    val showParentRows: Boolean
) {
    val conditions = mutableListOf<BoundCondition>()

    /**
     * Operators that reach the empty else branch add no condition, so they leave the filter
     * unnarrowed.
     */
    fun addCondition(condition: FilterNoArgumentCondition, columnId: Long, inverted: Boolean) {
        when (condition) {
            FilterNoArgumentCondition.VALUE_IS_TRUE -> addIsTrueCondition(columnId, inverted)
            FilterNoArgumentCondition.VALUE_IS_FALSE -> addIsFalseCondition(columnId, inverted)
            FilterNoArgumentCondition.VALUE_IS_TODAY -> addIsTodayCondition(columnId, inverted)
            FilterNoArgumentCondition.VALUE_IS_PAST -> addIsPastCondition(columnId, inverted)
            FilterNoArgumentCondition.VALUE_IS_FUTURE -> addIsFutureCondition(columnId, inverted)
            FilterNoArgumentCondition.VALUE_IS_DATE -> addIsDateCondition(columnId, inverted)
            FilterNoArgumentCondition.VALUE_IS_BLANK -> addIsBlankCondition(columnId, inverted)
            FilterNoArgumentCondition.VALUE_IS_NUMBER -> addIsNumberCondition(columnId, inverted)
            FilterNoArgumentCondition.VALUE_IS_CURRENT_USER -> addIsCurrentUserCondition(columnId, inverted)
            else -> { }
        }
    }

    /**
     * The argument is captured as given; the N-day operators check its type only when a row is
     * evaluated, and throw there if it is not a double.
     */
    fun addCondition(condition: FilterOneArgumentCondition, argument: CellValue?, columnId: Long, inverted: Boolean) {
        when (condition) {
            FilterOneArgumentCondition.VALUE_IS_EQUAL_TO -> addEqualCondition(columnId, argument, inverted)
            FilterOneArgumentCondition.VALUE_IS_GREATER_THAN -> addGreaterCondition(columnId, argument, inverted)
            FilterOneArgumentCondition.VALUE_IS_LESS_THAN -> addLessCondition(columnId, argument, inverted)
            FilterOneArgumentCondition.VALUE_CONTAINS -> addContainsCondition(columnId, argument, inverted)
            FilterOneArgumentCondition.VALUE_IS_IN_LAST_N_DAYS -> addInLastNDaysCondition(columnId, argument, inverted)
            FilterOneArgumentCondition.VALUE_IS_IN_NEXT_N_DAYS -> addInNextNDaysCondition(columnId, argument, inverted)
            else -> { }
        }
    }

    fun addCondition(
        condition: FilterTwoArgumentCondition,
        first: CellValue?,
        second: CellValue?,
        columnId: Long,
        inverted: Boolean
    ) {
        when (condition) {
            FilterTwoArgumentCondition.VALUE_IS_BETWEEN -> addBetweenCondition(columnId, first, second, inverted)
            else -> { }
        }
    }

    /**
     * argumentList is captured by the lambdas rather than copied, so later changes to that list
     * show up at evaluation.
     */
    fun addCondition(condition: FilterManyArgumentCondition, argumentList: List<CellValue>, columnId: Long, inverted: Boolean) {
        when (condition) {
            FilterManyArgumentCondition.VALUE_IS_ONE_OF -> addIsOneOfCondition(columnId, argumentList, inverted)
            FilterManyArgumentCondition.VALUE_HAS_ALL_OF -> addHasAllOfCondition(columnId, argumentList, inverted)
            FilterManyArgumentCondition.VALUE_HAS_ANY_OF -> addHasAnyOfCondition(columnId, argumentList, inverted)
            FilterManyArgumentCondition.VALUE_EQUALS_ALL_OF -> addEqualsAllOfCondition(columnId, argumentList, inverted)
            else -> { }
        }
    }

    /**
     * Critical path is the one row property with a negated form, so inversion moves into the
     * property and the flag is cleared; the other properties keep the flag for the lambda.
     */
    fun addRowCondition(condition: FilterRowNoArgumentCondition, inverted: Boolean) {
        var isInverted = inverted
        val rowProperty = when (condition) {
            FilterRowNoArgumentCondition.ROW_IS_ON_CRITICAL_PATH -> {
                // The inversion is carried by the property itself here
                if (isInverted) {
                    isInverted = false
                    RowCondition.RowProperty.IS_NOT_ON_CRITICAL_PATH
                } else {
                    RowCondition.RowProperty.IS_ON_CRITICAL_PATH
                }
            }
            FilterRowNoArgumentCondition.ROW_HAS_ATTACHMENTS ->
                RowCondition.RowProperty.HAS_ATTACHMENTS
            FilterRowNoArgumentCondition.ROW_HAS_COMMENTS ->
                RowCondition.RowProperty.HAS_COMMENTS

            FilterRowNoArgumentCondition.ROW_IS_LOCKED ->
                RowCondition.RowProperty.IS_LOCKED
        }

        // The lambda reads isInverted after the when has run, so for critical path it sees false;
        // only a true BooleanValue counts as the property being set.
        val rowCondition = RowCondition(rowProperty) { _, cell -> isInverted xor cell.isTrue() }
        conditions.add(rowCondition)
    }

    /**
     * Calling build twice yields filters that share one condition list.
     */
    fun build(): Filter {
        return Filter(name, conjunction, showParentRows, conditions)
    }

    fun addIsTrueCondition(columnId: Long, inverted: Boolean) {
        addCondition(columnId) { _, cell -> inverted xor cell.isTrue() }
    }

    /**
     * A null cell matches is-false, while a text cell matches neither is-true nor is-false, with
     * or without inversion.
     */
    fun addIsFalseCondition(columnId: Long, inverted: Boolean) {
        addCondition(columnId) { _, cell -> inverted xor cell.isFalse() }
    }

    fun addIsTodayCondition(columnId: Long, inverted: Boolean) {
        addCondition(columnId) { context, cell -> cell.isToday(context) xor inverted }
    }

    fun addIsPastCondition(columnId: Long, inverted: Boolean) {
        addCondition(columnId) { context, cell -> cell.isPast(context) xor inverted }
    }

    fun addIsFutureCondition(columnId: Long, inverted: Boolean) {
        addCondition(columnId) { context, cell -> cell.isFuture(context) xor inverted }
    }

    fun addIsDateCondition(columnId: Long, inverted: Boolean) {
        addCondition(columnId) { _, cell -> inverted xor cell.isDate() }
    }

    /**
     * A non-double argument is not rejected here; the throw happens when the filter evaluates a
     * row.
     */
    fun addInLastNDaysCondition(columnId: Long, value: CellValue?, inverted: Boolean) {
        addCondition(columnId) { context, cell -> cell.isLastNDays(context, value) xor inverted }
    }

    fun addInNextNDaysCondition(columnId: Long, value: CellValue?, inverted: Boolean) {
        addCondition(columnId) { context, cell -> cell.isNextNDays(context, value) xor inverted }
    }

    fun addEqualCondition(columnId: Long, value: CellValue?, inverted: Boolean) {
        addCondition(columnId) { context, cell -> cell.equals(context, value) xor inverted }
    }

    /**
     * Inversion switches to lessOrEqual instead of negating greater, so a cell the comparator
     * finds neither greater nor less-or-equal fails both the plain and the inverted form.
     */
    fun addGreaterCondition(columnId: Long, value: CellValue?, inverted: Boolean) {
        addCondition(columnId) { context, cell ->
            if (inverted) {
                cell.lessOrEqual(context, value)
            } else {
                cell.greater(context, value)
            }
        }
    }

    /**
     * Inversion switches to greaterOrEqual in the same way as addGreaterCondition.
     */
    fun addLessCondition(columnId: Long, value: CellValue?, inverted: Boolean) {
        addCondition(columnId) { context, cell ->
            if (inverted) {
                cell.greaterOrEqual(context, value)
            } else {
                cell.less(context, value)
            }
        }
    }

    fun addContainsCondition(columnId: Long, value: CellValue?, inverted: Boolean) {
        addCondition(columnId) { _, cell -> inverted xor cell.contains(value) }
    }

    /**
     * A blank cell is never between, so it always fails the plain form and always passes the
     * inverted one: with bounds 1 and 5, 3 passes, a blank fails, and inverted the blank passes.
     */
    fun addBetweenCondition(columnId: Long, first: CellValue?, last: CellValue?, inverted: Boolean) {
        addCondition(columnId) { context, cell ->
            (!cell.isBlank() && cell.between(context, first, last)) xor inverted
        }
    }

    fun addIsBlankCondition(columnId: Long, inverted: Boolean) {
        addCondition(columnId) { _, cell -> inverted xor cell.isBlank() }
    }

    fun addIsNumberCondition(columnId: Long, inverted: Boolean) {
        addCondition(columnId) { _, cell -> inverted xor cell.isNumber() }
    }

    fun addIsCurrentUserCondition(columnId: Long, inverted: Boolean) {
        addCondition(columnId) { context, cell -> cell.isCurrentUser(context) xor inverted }
    }

    /**
     * Starts at inverted and flips to !inverted on any equal element, giving (any match) xor
     * inverted without stopping early. With an empty list, the plain form rejects every cell and
     * the inverted form accepts every cell.
     */
    fun addIsOneOfCondition(columnId: Long, list: List<CellValue>, inverted: Boolean) {
        addCondition(columnId) { context, cell ->
            var result = inverted
            for (value in list) {
                if (cell.equals(context, value)) {
                    result = !inverted
                }
            }
            result
        }
    }

    /**
     * Inversion is applied per element, so the inverted form means the cell contains none of the
     * values, not merely that one is missing; an empty list matches every row either way.
     */
    fun addHasAllOfCondition(columnId: Long, list: List<CellValue>, inverted: Boolean) {
        addCondition(columnId) { context, cell ->
            list.all { cell.setContains(context, it) xor inverted }
        }
    }

    /**
     * Inversion is applied per element here too, so the inverted form passes when at least one
     * value is missing; an empty list matches no row either way.
     */
    fun addHasAnyOfCondition(columnId: Long, list: List<CellValue>, inverted: Boolean) {
        addCondition(columnId) { context, cell ->
            list.any { cell.setContains(context, it) xor inverted }
        }
    }

    /**
     * Every element is checked with setSize equal to list.size; the inverted form needs setEquals
     * to fail for every element, and an empty list matches every row.
     */
    fun addEqualsAllOfCondition(columnId: Long, list: List<CellValue>, inverted: Boolean) {
        addCondition(columnId) { context, cell ->
            list.all { cell.setEquals(context, it, list.size) xor inverted }
        }
    }

    /**
     * The shared path for all column operators: columnId is only stored here and is looked up when
     * Filter.resolve runs.
     */
    fun addCondition(columnId: Long, evaluator: (CalculationContext, CellValue?) -> Boolean) {
        val condition = ColumnCondition(columnId, evaluator)
        conditions.add(condition)
    }
}
