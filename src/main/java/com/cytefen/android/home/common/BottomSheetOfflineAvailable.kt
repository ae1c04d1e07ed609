/*
 * Turns on offline availability, but only for form and dashboard items; any other type is reported
 * to metrics as an unsupported exception. On success it dismisses the active dialog before showing
 * a confirmation snackbar, and on failure it shows a not-supported snackbar.
 */
package com.cytefen.android.home.common

import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.home.R
import com.cytefen.android.metrics.MetricsReporter

suspend fun HomeFragmentBase.makeItemAvailableOffline(item: HomeViewModelItem.Object, cytefenActivity: CytefenActivity) {
    val isSuccess = when (item.cytefenItemId.itemType) {
        CytefenItemType.FORM,
        CytefenItemType.DASHBOARD -> viewModel.makeItemAvailableOffline(item, true)
        else -> {
            MetricsReporter.getInstance().reportException(
                UnsupportedOperationException(),
                "Offline availability unsupported for ${item.cytefenItemId.itemType}")
            // Returning here means no dialog is dismissed and no snackbar appears.
            return
        }
    }

    if (isSuccess) {
        cytefenActivity.dismissActiveDialog()
        displaySnackbar(getString(R.string.item_successfully_made_available_offline))
    } else {
        displaySnackbar(getString(R.string.native_forms_make_available_offline_not_supported))
    }
}
