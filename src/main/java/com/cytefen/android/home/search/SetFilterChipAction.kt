/*
 * Applies a filter chip toggle to the search view model and, on failure, hands the error to the
 * host activity's default error handler.
 */
package com.cytefen.android.home.search

import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.home.common.SearchTypeAction

internal suspend fun SearchFragment.setFilterChipAction(action: SearchTypeAction, isChecked: Boolean) {
    try {
        searchViewModel.onSetFilterChip(action, isChecked)
    } catch (e: Exception) {
        activity?.let { DefaultErrorHandler(it as CytefenActivity).onError(e, null) }
    }
}
