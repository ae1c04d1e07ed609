package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

/**
 * State when rejected mutation is fixed and the field is open for edit
 */
class EnteringEditModeStateImpl(
    override val rowViewModelIndex: ViewModelRowIndex,
    override val columnViewModelIndex: ViewModelColumnIndex,
    private val nextState: StateImpl = EditStateImpl(
        rowViewModelIndex,
        columnViewModelIndex
    )
) : StateImpl(), EnteringEditModeState {

    /**
     * By default the next state edits this same cell; failure returns to viewing instead.
     */
    override fun enterEditModeSuccess(): StateImpl = nextState

    override fun enterEditModeFail(): StateImpl = ViewStateImpl()
}
