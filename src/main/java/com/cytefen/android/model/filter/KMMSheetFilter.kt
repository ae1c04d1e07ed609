/*
 * Adapts a filter built by the shared sheet engine to the SheetFilter interface. It keeps the
 * parsed id, name, sharing flag and criteria next to the engine filter object, and maps the shared
 * conjunction enum onto Filter.Conjunction.
 */
package com.cytefen.android.model.filter

import com.cytefen.android.framework.sheetengine.filter.FilterCriterion
import com.cytefen.android.framework.sheetengine.filter.SheetFilter
import com.cytefen.mobileshared.sheetengine.filtering.FilterConjunction
import com.cytefen.smsheet.Filter

class KMMSheetFilter(
    filter: com.cytefen.mobileshared.sheetengine.filtering.Filter,
    id: Long,
    name: String,
    isShared: Boolean,
    filterConjunction: FilterConjunction,
    val showParents: Boolean,
    criteria: List<FilterCriterion>
) : SheetFilter {
    override val id: Long = id
    override val name: String = name
    override val isShared: Boolean = isShared
    override val criteria: List<FilterCriterion> = criteria

    /**
     * Exposed untyped, so callers must cast it back to the engine filter type.
     */
    override val sheetEngineFilter: Any = filter
    override fun showParents(): Boolean = showParents

    /**
     * Releases nothing.
     */
    override fun close() {
    }

    /**
     * The exhaustive when means a new FilterConjunction value fails compilation until it is mapped
     * here.
     */
    override val conjunction: Filter.Conjunction = when (filterConjunction) {
        FilterConjunction.AND_CONJUNCTION -> Filter.Conjunction.And
        FilterConjunction.OR_CONJUNCTION -> Filter.Conjunction.Or
    }
}
