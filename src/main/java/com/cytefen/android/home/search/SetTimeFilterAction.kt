/*
 * Turns a time choice from the search bottom sheet into a relative-time filter and applies it
 * together with the chosen item-type scopes. Failures go to the host activity's error handler, and
 * they are dropped when the fragment has no activity.
 */
package com.cytefen.android.home.search

import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.home.common.SearchBottomSheetTimeItem
import com.cytefen.android.home.common.SearchTimeAction

internal suspend fun SearchFragment.setTimeFilterAction(scopes: List<CytefenItemType>, item: SearchBottomSheetTimeItem?) {
    try {
        // No selection means ANY. Because this when is an expression, every time action needs its
        // own branch here.
        val relativeTime = when (item?.action) {
            null -> SearchViewModelFilter.SearchRelativeTime.ANY
            SearchTimeAction.PAST_24_HOURS -> SearchViewModelFilter.SearchRelativeTime.PAST_1_DAY
            SearchTimeAction.PAST_7_DAYS -> SearchViewModelFilter.SearchRelativeTime.PAST_7_DAYS
            SearchTimeAction.PAST_30_DAYS -> SearchViewModelFilter.SearchRelativeTime.PAST_30_DAYS
        }
        val filter = SearchViewModelFilter(scopes, relativeTime)
        searchViewModel.onSetFilter(filter)
    } catch (e: Exception) {
        activity?.let { DefaultErrorHandler(it as CytefenActivity).onError(e, null) }
    }
}
