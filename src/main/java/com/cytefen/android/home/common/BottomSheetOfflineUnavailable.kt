/*
 * Turns off offline availability for form and dashboard items through the same view model call,
 * passing false. Any other type is reported to metrics as unsupported, and the function returns
 * without feedback.
 */
package com.cytefen.android.home.common

import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.home.R
import com.cytefen.android.metrics.MetricsReporter

suspend fun HomeFragmentBase.makeItemUnavailableOffline(item: HomeViewModelItem.Object) {
    val isSuccess = when (item.cytefenItemId.itemType) {
        CytefenItemType.FORM,
        CytefenItemType.DASHBOARD -> viewModel.makeItemAvailableOffline(item, false)
        else -> {
            MetricsReporter.getInstance().reportException(
                UnsupportedOperationException(),
                "Offline availability unsupported for ${item.cytefenItemId.itemType}")
            return
        }
    }

    // A failed change shows no snackbar at all.
    if (isSuccess) {
        displaySnackbar(getString(R.string.item_successfully_made_unavailable_offline))
    }
}
