/*
 * Opens the discussion for a comment-thread search result, after ensuring the cached parent sheet
 * contains that item.
 */
package com.cytefen.android.home.search

class NavigateToDiscussionAction(
    private val searchFragment: SearchFragment,
    private val item: SearchViewModel.SearchResultViewModelItem
) {
    suspend operator fun invoke() {
        // A false result throws IllegalArgumentException here, so no activity starts and the
        // caller sees the error.
        require(
            searchFragment.gridCacheProvider.ensureCachedSheetContainsItem(
                item.parentItemId!!,
                item.itemId
            )
        ) { "sheet or comment thread not found" }
        searchFragment.startActivity(
            searchFragment.sessionIntentProvider.getStartIntentForDiscussion(
                searchFragment.requireContext(),
                item.parentItemId,
                item.itemId.numericId,
                null
            )
        )
    }
}
