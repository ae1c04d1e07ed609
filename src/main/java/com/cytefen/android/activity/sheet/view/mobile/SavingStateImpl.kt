/*
 * Saving state for one cell. Each save outcome picks the next state, and edits or refreshes that
 * arrive during the save leave it unchanged.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

/**
 * Saving data
 */

internal class SavingStateImpl(override val rowViewModelIndex: ViewModelRowIndex, val columnViewModelIndex: ViewModelColumnIndex) : StateImpl(), SavingState {

    override fun onSaveSuccess(needsRefresh: Boolean): StateImpl {
        // A save that needs fresh data goes to refreshing, and any other save goes back to
        // viewing.
        if (needsRefresh) {
            return RefreshingStateImpl()
        }
        return ViewStateImpl()
    }

    override fun onSaveFailed(): StateImpl {
        return ViewStateImpl()
    }

    /**
     * A missing row leads to a grid refresh.
     */
    override fun onRowNotFound(): StateImpl {
        return RefreshingStateImpl()
    }

    override fun onUnexpectedError(): StateImpl {
        // The error states keep the row and column, so the failed cell stays known.
        return UnexpectedErrorStateImpl(rowViewModelIndex, columnViewModelIndex)
    }

    override fun onParsingSaveError(): StateImpl {
        return ParsingErrorStateImpl(rowViewModelIndex, columnViewModelIndex)
    }

    override fun editField(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): StateImpl {
        // Edits are ignored while saving
        return this
    }

    /**
     * A refresh request waits until the save has finished.
     */
    override fun onRefresh(): StateImpl {
        return this
    }
}
