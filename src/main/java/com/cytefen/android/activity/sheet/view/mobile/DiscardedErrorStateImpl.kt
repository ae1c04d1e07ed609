/*
 * Holds the cell whose mutation was rejected. Editing again checks editability through
 * gridProvider before edit mode is entered, and cancelling returns to the plain view.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

/**
 * State when a mutation is rejected and the error is shown for the field
 */
class DiscardedErrorStateImpl(
    override val rowViewModelIndex: ViewModelRowIndex,
    override val columnViewModelIndex: ViewModelColumnIndex
) : StateImpl(), DiscardedErrorState {

    /**
     * Uses the requested cell, not the stored one, so the user may move to another cell; a
     * non-editable cell drops the error and returns to the view state.
     */
    override fun editField(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): StateImpl {
        return if (gridProvider.isCellEditable(rowViewModelIndex, columnViewModelIndex)) {
            EnteringEditModeStateImpl(rowViewModelIndex, columnViewModelIndex)
        } else {
            ViewStateImpl()
        }
    }

    override fun cancelEdits(): StateImpl = ViewStateImpl()
}
