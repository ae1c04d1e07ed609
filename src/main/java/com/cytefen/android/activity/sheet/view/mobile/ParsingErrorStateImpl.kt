/*
 * State after a save fails parsing; it holds the failed field's row and column, and both retrying
 * and cancelling move to a new RefreshingStateImpl.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

class ParsingErrorStateImpl(
    val rowViewModelIndex: ViewModelRowIndex,
    val columnViewModelIndex: ViewModelColumnIndex
) : StateImpl(), ParsingSaveErrorState {
    override fun retrySaveError(): StateImpl {
        return RefreshingStateImpl()
    }

    override fun cancelSaveError(): StateImpl {
        return RefreshingStateImpl()
    }
}
