/*
 * Gives callers a suspending entry point for the rename-and-copy sheet flow that adds no logic of
 * its own and forwards every argument unchanged to showSheetNameChangeDialog.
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
 * Shows a dialog for sheet name change
 */
internal suspend fun copySheetHelperSheetNameChange(
    dialogTitle: Int,
    checkboxLabel: Int,
    defaultName: String,
    activity: CytefenActivity,
    fragment: Fragment,
    scope: CoroutineScope,
    repository: HomeRepository,
    itemId: CytefenItemId,
    item: HomeRepository.HomeItem,
    sessionIntentProvider: SessionIntentProvider,
    licenseRequestProvider: LicenseRequestProvider,
    onObjectNotFoundHandler: suspend () -> Unit,
) {
    // Arguments are passed by position; dialogTitle and checkboxLabel are both Int, so swapping
    // them would still compile but show the wrong texts.
    showSheetNameChangeDialog(
        dialogTitle,
        checkboxLabel,
        defaultName,
        activity,
        fragment,
        scope,
        repository,
        itemId,
        item,
        sessionIntentProvider,
        licenseRequestProvider,
        onObjectNotFoundHandler
    )
}
