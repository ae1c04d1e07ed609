/*
 * Handles an unexpected error for one cell: retry restarts saving that cell, cancel discards the
 * error, and edit requests are ignored while the error stands.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

internal class UnexpectedErrorStateImpl(override val rowViewModelIndex: ViewModelRowIndex, val columnViewModelIndex: ViewModelColumnIndex) : StateImpl(), UnexpectedErrorState {

    override fun retrySaveError(): StateImpl = SavingStateImpl(rowViewModelIndex, columnViewModelIndex)

    override fun cancelSaveError(): StateImpl = DiscardedErrorStateImpl(rowViewModelIndex, columnViewModelIndex)

    /**
     * Returns itself, so a tap on any cell leaves the error in place.
     */
    override fun editField(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): StateImpl = this

}
