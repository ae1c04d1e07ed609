/*
 * Merges grid and config refresh statuses into the listener's stored state and fires at most one
 * final callback, chosen by priority from the combined statuses.
 */
package com.cytefen.android.activity.sheet.viewmodel

import com.cytefen.android.activity.sheet.viewmodel.ListActionObjectSheetViewModel.ListActionViewRefreshListener
import com.cytefen.android.activity.sheet.viewmodel.ListActionObjectSheetViewModel.RefreshStatus
import com.cytefen.android.activity.sheet.viewmodel.ListActionObjectSheetViewModel.RefreshStatus.FAILURE
import com.cytefen.android.activity.sheet.viewmodel.ListActionObjectSheetViewModel.RefreshStatus.NOT_FOUND
import com.cytefen.android.activity.sheet.viewmodel.ListActionObjectSheetViewModel.RefreshStatus.SUCCESS

// A null status keeps the previous one; the listener completes once a final state is reached.
internal fun transition(listener: ListActionViewRefreshListener, gridStatus: RefreshStatus?, configStatus: RefreshStatus?) {
    // After completion, later status updates are ignored and change nothing.
    if (!listener.completed) {
        listener.gridRefreshStatus = gridStatus ?: listener.gridRefreshStatus
        listener.configRefreshStatus = configStatus ?: listener.configRefreshStatus

        // Failure is checked first, so grid FAILURE with config NOT_FOUND reports failure, not
        // not-found.
        if (listener.gridRefreshStatus == FAILURE || listener.configRefreshStatus == FAILURE) {
            listener.onFinalFailure()
            listener.completed = true
        } else if (listener.gridRefreshStatus == NOT_FOUND || listener.configRefreshStatus == NOT_FOUND) {
            listener.onFinalObjectNotFound()
            listener.completed = true
        } else if (listener.gridRefreshStatus == SUCCESS && listener.configRefreshStatus == SUCCESS) {
            // Success needs both statuses to be SUCCESS; with grid SUCCESS and config not yet
            // SUCCESS, no callback fires and a later call decides.
            listener.onFinalSuccess()
            listener.completed = true
        }
    }
}
