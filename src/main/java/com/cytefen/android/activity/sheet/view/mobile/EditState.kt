package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

/**
 * Restorable, so the edited cell can be rebuilt from a Bundle.
 */
interface EditState : State, RestorableState {
    val rowViewModelIndex: ViewModelRowIndex
    val columnViewModelIndex: ViewModelColumnIndex
}
