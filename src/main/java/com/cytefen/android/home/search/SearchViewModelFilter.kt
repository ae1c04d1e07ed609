package com.cytefen.android.home.search

import com.cytefen.android.framework.model.CytefenItemType
import java.util.concurrent.TimeUnit

/**
 * The filters of a global search: the item types it is limited to (none = all) and how recently
 * the results must have been modified.
 */
data class SearchViewModelFilter(
    val scopeTypes: List<CytefenItemType> = emptyList(),
    val modifiedSince: SearchRelativeTime = SearchRelativeTime.ANY,
) {
    enum class SearchRelativeTime(val days: Long?) {
        ANY(null),
        PAST_1_DAY(1),
        PAST_7_DAYS(7),
        PAST_30_DAYS(30),
    }

    /**
     * The number of filters set, shown on the filter badge.
     */
    val filterCount: Int
        get() = scopeTypes.size + if (modifiedSince == SearchRelativeTime.ANY) 0 else 1

    /**
     * True while no filter is set, so the filter button shows as not selected.
     */
    fun isDefaultFilter(): Boolean = filterCount == 0

    /**
     * The server's modifiedSince parameter, in milliseconds since the epoch; null for any time.
     */
    val modifiedSinceAsLong: Long?
        get() = modifiedSince.days?.let { System.currentTimeMillis() - TimeUnit.DAYS.toMillis(it) }
}
