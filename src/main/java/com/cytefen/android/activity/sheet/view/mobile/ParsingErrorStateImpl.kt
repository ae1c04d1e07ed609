package com.cytefen.android.activity.sheet.view.mobile

class ParsingErrorStateImpl(
    val rowViewModelIndex: Int,
    val columnViewModelIndex: Int
) : StateImpl(), ParsingSaveErrorState {
    /**
     * Retry and cancel both lead to a refresh rather than another save.
     */
    override fun retrySaveError(): StateImpl {
        return RefreshingStateImpl()
    }

    override fun cancelSaveError(): StateImpl {
        return RefreshingStateImpl()
    }
}
