/*
 * Renames an item inside runAndCheckForErrors, showing a progress message first, then marking the
 * item to highlight once the view model's rename returns.
 */
package com.cytefen.android.home.common

import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.home.R

internal suspend fun HomeFragmentBase.renameItemWithErrorCheck(
    newName: String,
    item: HomeViewModelItem.Object
) {
    runAndCheckForErrors(true) {
        (requireActivity() as CytefenActivity)
            .showProgress(getString(R.string.renaming_home_object, newName), null)
        viewModel.renameAction(item, newName)
        // If renameAction throws, this line is skipped and no highlight is set.
        itemToHighlight = item.cytefenItemId
    }
}
