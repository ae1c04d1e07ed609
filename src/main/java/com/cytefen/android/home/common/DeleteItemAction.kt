/*
 * Shows a progress message naming the item's title on the host activity, then asks the view model
 * to delete the item.
 */
package com.cytefen.android.home.common

import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.home.R

internal suspend fun HomeFragmentBase.deleteItemAction(item: HomeViewModelItem.Object) {
    (requireActivity() as CytefenActivity).showProgress(getString(R.string.deleting_home_object, item.title), null)
    viewModel.deleteAction(item)
}
