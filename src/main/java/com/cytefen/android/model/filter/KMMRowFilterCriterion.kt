/*
 * Holds one row filter criterion for the Kotlin sheet engine. Each Operator pairs a row condition
 * with an inverted flag, and addToBuilder adds exactly that pair to a FilterBuilder. No column and
 * no values are involved.
 */
package com.cytefen.android.model.filter

import com.cytefen.android.framework.sheetengine.filter.RowFilterCriterion
import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.filtering.FilterBuilder
import com.cytefen.mobileshared.sheetengine.filtering.FilterRowNoArgumentCondition

/**
 * A row criterion of a filter parsed for the Kotlin sheet engine; the NOT_ and NO_ operators are
 * the same row condition inverted, as in CppSheetFilter.RowCriterion.
 */
class KMMRowFilterCriterion(
    val operator: Operator,
    arguments: Array<Any?>
) : RowFilterCriterion {

    /**
     * The unchecked cast doesn't check the elements, so null entries stay in the array.
     */
    @Suppress("UNCHECKED_CAST")
    override val arguments: Array<Any> = arguments as Array<Any>

    /**
     * The condition is typed as a row condition, so every operator here takes no values.
     */
    enum class Operator(private val condition: FilterRowNoArgumentCondition, private val inverted: Boolean) {
        ON_CRITICAL_PATH(FilterRowNoArgumentCondition.ROW_IS_ON_CRITICAL_PATH, false),
        NOT_ON_CRITICAL_PATH(FilterRowNoArgumentCondition.ROW_IS_ON_CRITICAL_PATH, true),
        HAS_ATTACHMENTS(FilterRowNoArgumentCondition.ROW_HAS_ATTACHMENTS, false),
        NO_ATTACHMENTS(FilterRowNoArgumentCondition.ROW_HAS_ATTACHMENTS, true),
        HAS_COMMENTS(FilterRowNoArgumentCondition.ROW_HAS_COMMENTS, false),
        NO_COMMENTS(FilterRowNoArgumentCondition.ROW_HAS_COMMENTS, true),
        IS_LOCKED(FilterRowNoArgumentCondition.ROW_IS_LOCKED, false),
        NOT_LOCKED(FilterRowNoArgumentCondition.ROW_IS_LOCKED, true);

        /**
         * Row conditions take no values.
         */
        val argumentsCount: Int
            get() = 0

        // values is accepted so the call has the same shape as the column operator's, but it is
        // never read.
        @Suppress("UNUSED_PARAMETER")
        internal fun addToBuilder(builder: FilterBuilder, values: List<CellValue?>) {
            // Passes only the condition and the flag; NO_COMMENTS, for example, adds
            // ROW_HAS_COMMENTS with inverted true.
            builder.addRowCondition(condition, inverted)
        }
    }
}
