/*
 * Gives callers a suspending entry point for the create-workspace copy flow that adds no logic of
 * its own and hands every argument straight to showCreateWorkspaceDialog, so any change in
 * behaviour belongs in that function.
 */
package com.cytefen.android.home.common

import androidx.fragment.app.Fragment
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.LicenseRequestProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.repositories.home.HomeRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Shows a dialog for workspace name input
 */
internal suspend fun copySheetHelperCreateWorkspace(
    activity: CytefenActivity,
    checkboxLabel: Int,
    fragment: Fragment,
    defaultName: String,
    scope: CoroutineScope,
    repository: HomeRepository,
    itemId: CytefenItemId,
    sessionIntentProvider: SessionIntentProvider,
    licenseRequestProvider: LicenseRequestProvider,
    onObjectNotFoundHandler: suspend () -> Unit,
) {
    // Arguments are passed by position, so their order here must keep matching the parameter list
    // of showCreateWorkspaceDialog.
    showCreateWorkspaceDialog(
        activity,
        checkboxLabel,
        fragment,
        defaultName,
        scope,
        repository,
        itemId,
        sessionIntentProvider,
        licenseRequestProvider,
        onObjectNotFoundHandler
    )
}
