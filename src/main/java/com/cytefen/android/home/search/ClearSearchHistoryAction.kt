/*
 * Forwards search-history clearing to the fragment's view model, either every entry or one query
 * entry for a target object id.
 */
package com.cytefen.android.home.search

class ClearSearchHistoryAction(private val searchFragment: SearchFragment) {
    suspend operator fun invoke() {
        searchFragment.searchViewModel.onClearAllHistory()
    }
}

internal suspend fun SearchFragment.clearSearchHistoryAction(query: String, targetObjectId: Long) {
    searchViewModel.onClearHistory(query, targetObjectId)
}
