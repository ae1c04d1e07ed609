package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

/**
 * State when rejected mutation is fixed and the field is open for edit
 */
interface EnteringEditModeState : State {
    /**
     * The cell that opens for edit once entering edit mode succeeds.
     */
    val rowViewModelIndex: ViewModelRowIndex
    val columnViewModelIndex: ViewModelColumnIndex
}
