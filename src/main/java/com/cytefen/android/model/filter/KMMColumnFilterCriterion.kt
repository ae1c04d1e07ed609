/*
 * Holds one column filter criterion for the Kotlin sheet engine: a column id, an operator, and the
 * parsed argument values. Each Operator pairs one engine condition with an inverted flag.
 * argumentsCount tells callers how many values to supply. addToBuilder hands those values to the
 * FilterBuilder overload that matches the condition's kind, together with the column id and the
 * flag. Several operators are built as the inverse of another condition rather than having a
 * condition of their own.
 */
package com.cytefen.android.model.filter

import com.cytefen.android.framework.sheetengine.filter.ColumnFilterCriterion
import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.filtering.FilterBuilder
import com.cytefen.mobileshared.sheetengine.filtering.FilterManyArgumentCondition
import com.cytefen.mobileshared.sheetengine.filtering.FilterNoArgumentCondition
import com.cytefen.mobileshared.sheetengine.filtering.FilterOneArgumentCondition
import com.cytefen.mobileshared.sheetengine.filtering.FilterTwoArgumentCondition

/**
 * A column criterion of a filter parsed for the Kotlin sheet engine (KMMSheetFilterParser): the
 * operator names are the server's, as in CppSheetFilter.ColumnCriterion.
 */
class KMMColumnFilterCriterion(
    override val columnId: Long,
    val operator: Operator,
    arguments: Array<Any?>
) : ColumnFilterCriterion {

    /**
     * The parsed argument values, null where the filter gave JSON null.
     */
    @Suppress("UNCHECKED_CAST")
    override val arguments: Array<Any> = arguments as Array<Any>

    /**
     * Each operator is one engine condition, plain or inverted (as CppSheetFilter.ColumnCriterion
     * maps them for the native engine); the condition's kind fixes how many values it takes:
     * none, one, two, or any number (-1).
     */
    enum class Operator(private val condition: Enum<*>, private val inverted: Boolean) {
        // The two MULTI_ operators share one condition and differ only in the flag, so the engine
        // does the negation. The same pairing runs through the NOT_ and IS_NOT_ entries below.
        MULTI_IS_EQUAL(FilterManyArgumentCondition.VALUE_EQUALS_ALL_OF, false),
        MULTI_IS_NOT_EQUAL(FilterManyArgumentCondition.VALUE_EQUALS_ALL_OF, true),
        EQUAL(FilterOneArgumentCondition.VALUE_IS_EQUAL_TO, false),
        NOT_EQUAL(FilterOneArgumentCondition.VALUE_IS_EQUAL_TO, true),
        GREATER_THAN(FilterOneArgumentCondition.VALUE_IS_GREATER_THAN, false),
        LESS_THAN(FilterOneArgumentCondition.VALUE_IS_LESS_THAN, false),
        CONTAINS(FilterOneArgumentCondition.VALUE_CONTAINS, false),
        BETWEEN(FilterTwoArgumentCondition.VALUE_IS_BETWEEN, false),
        TODAY(FilterNoArgumentCondition.VALUE_IS_TODAY, false),
        PAST(FilterNoArgumentCondition.VALUE_IS_PAST, false),
        FUTURE(FilterNoArgumentCondition.VALUE_IS_FUTURE, false),
        LAST_N_DAYS(FilterOneArgumentCondition.VALUE_IS_IN_LAST_N_DAYS, false),
        NEXT_N_DAYS(FilterOneArgumentCondition.VALUE_IS_IN_NEXT_N_DAYS, false),
        IS_BLANK(FilterNoArgumentCondition.VALUE_IS_BLANK, false),
        IS_NOT_BLANK(FilterNoArgumentCondition.VALUE_IS_BLANK, true),
        IS_NUMBER(FilterNoArgumentCondition.VALUE_IS_NUMBER, false),
        IS_NOT_NUMBER(FilterNoArgumentCondition.VALUE_IS_NUMBER, true),
        IS_DATE(FilterNoArgumentCondition.VALUE_IS_DATE, false),
        IS_NOT_DATE(FilterNoArgumentCondition.VALUE_IS_DATE, true),
        IS_CHECKED(FilterNoArgumentCondition.VALUE_IS_TRUE, false),
        IS_UNCHECKED(FilterNoArgumentCondition.VALUE_IS_FALSE, false),
        IS_ONE_OF(FilterManyArgumentCondition.VALUE_IS_ONE_OF, false),
        IS_NOT_ONE_OF(FilterManyArgumentCondition.VALUE_IS_ONE_OF, true),
        IS_CURRENT_USER(FilterNoArgumentCondition.VALUE_IS_CURRENT_USER, false),
        NOT_CURRENT_USER(FilterNoArgumentCondition.VALUE_IS_CURRENT_USER, true),
        LESS_THAN_OR_EQUAL(FilterOneArgumentCondition.VALUE_IS_GREATER_THAN, true),
        GREATER_THAN_OR_EQUAL(FilterOneArgumentCondition.VALUE_IS_LESS_THAN, true),
        DOES_NOT_CONTAIN(FilterOneArgumentCondition.VALUE_CONTAINS, true),
        NOT_BETWEEN(FilterTwoArgumentCondition.VALUE_IS_BETWEEN, true),
        NOT_TODAY(FilterNoArgumentCondition.VALUE_IS_TODAY, true),
        NOT_PAST(FilterNoArgumentCondition.VALUE_IS_PAST, true),
        NOT_FUTURE(FilterNoArgumentCondition.VALUE_IS_FUTURE, true),
        NOT_LAST_N_DAYS(FilterOneArgumentCondition.VALUE_IS_IN_LAST_N_DAYS, true),
        NOT_NEXT_N_DAYS(FilterOneArgumentCondition.VALUE_IS_IN_NEXT_N_DAYS, true),
        HAS_ANY_OF(FilterManyArgumentCondition.VALUE_HAS_ANY_OF, false),
        HAS_NONE_OF(FilterManyArgumentCondition.VALUE_HAS_ALL_OF, true),
        HAS_ALL_OF(FilterManyArgumentCondition.VALUE_HAS_ALL_OF, false),
        NOT_ALL_OF(FilterManyArgumentCondition.VALUE_HAS_ANY_OF, true);

        // The count is derived from the condition's class, not stored. Any condition that isn't a
        // no-, one- or two-argument kind falls to the else branch and gives -1.
        val argumentsCount: Int
            get() = when (condition) {
                is FilterNoArgumentCondition -> 0
                is FilterOneArgumentCondition -> 1
                is FilterTwoArgumentCondition -> 2
                else -> -1
            }

        // values must hold at least as many entries as argumentsCount. A one-argument condition
        // reads values[0], and a two-argument condition reads values[0] and values[1]; fewer
        // entries throw IndexOutOfBoundsException. Nulls reach the fixed-count conditions
        // unchanged. The many-argument branch drops them, so [a, null, b] is sent as [a, b]. A
        // no-argument condition ignores values entirely.
        internal fun addToBuilder(builder: FilterBuilder, columnId: Long, values: List<CellValue?>) {
            // This when is a statement with no else branch, so a condition of any other kind adds
            // nothing to the builder.
            when (condition) {
                is FilterNoArgumentCondition -> builder.addCondition(condition, columnId, inverted)
                is FilterOneArgumentCondition -> builder.addCondition(condition, values[0], columnId, inverted)
                is FilterTwoArgumentCondition ->
                    builder.addCondition(condition, values[0], values[1], columnId, inverted)
                is FilterManyArgumentCondition ->
                    builder.addCondition(condition, values.filterNotNull(), columnId, inverted)
            }
        }
    }
}
