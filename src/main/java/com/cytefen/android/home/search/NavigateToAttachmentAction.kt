/*
 * Looks up a search result's attachment by its parent and item numeric ids, then starts the
 * activity that opens it.
 */
package com.cytefen.android.home.search

class NavigateToAttachmentAction(
    private val searchFragment: SearchFragment,
    private val item: SearchViewModel.SearchResultViewModelItem
) {
    suspend operator fun invoke() {
        // A missing parent id or a null lookup result throws NullPointerException out of invoke.
        val attachmentMapItem = searchFragment.attachmentMapRepository.lookupAttachment(
            item.parentItemId!!.numericId,
            item.itemId.numericId
            )

        searchFragment.startActivity(
            searchFragment.sessionIntentProvider.getStartIntentForOpenAttachment(
                searchFragment.requireContext(),
                attachmentMapItem!!,
                false,
                false
            )
        )
    }
}
