/*
 * Clear-field state holding the target cell; confirming the clear moves to saving that same row
 * and column.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

class ClearFieldStateImpl(val rowViewModelIndex: ViewModelRowIndex, val columnViewModelIndex: ViewModelColumnIndex) : StateImpl(), ClearFieldState {
    override fun fieldClearConfirm(): StateImpl {
        return SavingStateImpl(rowViewModelIndex, columnViewModelIndex)
    }
}
