/*
 * Builds and shows the bottom sheet for an item, passing a repository lookup of its workspace
 * entry, or null when it has none.
 */
package com.cytefen.android.home.common

internal suspend fun HomeFragmentBase.lookupAndShowBottomSheet(
    item: HomeViewModelItem.Object
) {
    val homeItemObject = item.workspaceItemId
        ?.let { homeRepository.lookup(it) }
        ?.toHomeViewModelItemObject()

    showBottomSheetForItem(
        item,
        viewModel.getBottomSheetViewModel(requireContext(), item, homeItemObject)
    )
}
