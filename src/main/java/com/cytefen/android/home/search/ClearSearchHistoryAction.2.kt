package com.cytefen.android.home.search

/**
 * Unlike the filter actions, exceptions from clearing history propagate to the caller.
 */
internal suspend fun SearchFragment.clearSearchHistoryAction(query: String, targetObjectId: Long) {
    searchViewModel.onClearHistory(query, targetObjectId)
}
