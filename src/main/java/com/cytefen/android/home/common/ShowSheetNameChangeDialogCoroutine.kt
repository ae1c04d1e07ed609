/*
 * Copies the item as a sheet named newSheetName into an existing container, derived from
 * targetItem by toContainerItemId. Unlike the create-workspace flow, no container is created
 * first. Any Exception thrown by the copy is passed to handleException in a coroutine launched on
 * the main dispatcher.
 */
package com.cytefen.android.home.common

import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.LicenseRequestProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.repositories.home.HomeRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Copies the sheet under the new name into the given container; failures are handled on the main thread.
 */
internal suspend fun CoroutineScope.showSheetNameChangeDialogCoroutine(
    repository: HomeRepository,
    newSheetName: String,
    itemId: CytefenItemId,
    targetItem: HomeRepository.HomeItem,
    includeData: Boolean,
    activity: CytefenActivity,
    sessionIntentProvider: SessionIntentProvider,
    licenseRequestProvider: LicenseRequestProvider,
    onObjectNotFoundHandler: suspend () -> Unit,
) {
    try {
        // includeData is passed through unchanged, so whether the copy includes data is decided
        // entirely by the caller.
        createSheet(
            repository,
            newSheetName,
            itemId,
            targetItem.toContainerItemId(),
            includeData,
            activity,
            sessionIntentProvider,
        )
    } catch (e: Exception) {
        // Handling runs in a new coroutine on the receiver scope, so this function does not wait
        // for it to finish.
        launch(Dispatchers.Main) { handleException(activity, licenseRequestProvider, onObjectNotFoundHandler, e) }
    }
}
