/*
 * Refreshes the list action view configuration and reports success, not found or failure to the
 * listener.
 */
package com.cytefen.android.activity.sheet.viewmodel

import com.cytefen.android.activity.sheet.viewmodel.ListActionObjectSheetViewModel.ListActionViewRefreshListener
import com.cytefen.android.framework.network.CallException

internal suspend fun refreshGrid(listener: ListActionViewRefreshListener, model: ListActionObjectSheetViewModel): Unit {
    try {
        val config = model._listActionViewRepository.refresh(model._isPreviewApp)
        listener.onConfigLoadSuccess(config)
    } catch (e: Exception) {
        // Only a CallException carrying HTTP 404 means not found; any other exception is a
        // failure.
        if (e is CallException && e.getHttpError() == 404) {
            listener.onConfigNotFound()
        } else {
            listener.onConfigLoadFailure(e)
        }
    }
}
