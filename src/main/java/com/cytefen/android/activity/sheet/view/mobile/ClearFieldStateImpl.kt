package com.cytefen.android.activity.sheet.view.mobile

class ClearFieldStateImpl(val rowViewModelIndex: Int, val columnViewModelIndex: Int) : StateImpl(), ClearFieldState {
    /**
     * Confirming saves the same row and column indexes.
     */
    override fun fieldClearConfirm(): StateImpl {
        return SavingStateImpl(rowViewModelIndex, columnViewModelIndex)
    }
}
