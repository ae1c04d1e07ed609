/*
 * Creates a workspace under the entered name and copies the item into it, in that order. The
 * repository returns the new workspace, whose id is wrapped as a workspace-typed item id and
 * passed to createSheet as the target, with defaultName as the copy's name. Any Exception from
 * either step is passed to handleException on the main dispatcher.
 */
package com.cytefen.android.home.common

import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.LicenseRequestProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.repositories.home.HomeRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Creates a workspace and copies the sheet into it; failures are handled on the main thread.
 */
internal suspend fun CoroutineScope.showCreateWorkspaceDialogCoroutine(
    repository: HomeRepository,
    workspaceName: String,
    defaultName: String,
    itemId: CytefenItemId,
    includeData: Boolean,
    activity: CytefenActivity,
    sessionIntentProvider: SessionIntentProvider,
    licenseRequestProvider: LicenseRequestProvider,
    onObjectNotFoundHandler: suspend () -> Unit,
) {
    try {
        // If this throws, createSheet never runs and no copy is attempted.
        val newWorkspace = repository.createWorkspace(workspaceName)
        // Tagging the raw id with CytefenItemType.WORKSPACE makes createSheet treat the new
        // workspace as the container.
        val newWorkspaceId = CytefenItemId(newWorkspace.id, CytefenItemType.WORKSPACE)
        // If this fails, the workspace created above is left in place; nothing here removes it.
        createSheet(
            repository,
            defaultName,
            itemId,
            newWorkspaceId,
            includeData,
            activity,
            sessionIntentProvider,
        )
    } catch (e: Exception) {
        // launch returns at once, so this function can return before the error has been handled.
        launch(Dispatchers.Main) { handleException(activity, licenseRequestProvider, onObjectNotFoundHandler, e) }
    }
}
