package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

/**
 * Requesting permission to use contacts from the user
 *
 * Moves on to contact editing either way.
 */
internal class RequestContactPermissionsStateImpl(val rowViewModelIndex: ViewModelRowIndex, val columnViewModelIndex: ViewModelColumnIndex) : StateImpl(), RequestContactPermissionsState {

    override fun onContactPermissionGranted(): StateImpl {
        return EnteringEditModeStateImpl(rowViewModelIndex, columnViewModelIndex)
    }

    override fun onContactPermissionDenied(): StateImpl {
        // Denial leads to the same state as granting, so editing never waits on contact access.
        return EnteringEditModeStateImpl(rowViewModelIndex, columnViewModelIndex)
    }
}
