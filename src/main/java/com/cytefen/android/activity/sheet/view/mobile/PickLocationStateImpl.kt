/*
 * Holds the pick-location step for one cell, which is identified by its view-model row and column
 * indexes. Confirming a location returns to editing that same cell. The state can be written to a
 * Bundle and rebuilt from one.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.os.Bundle

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

/**
 * Location detail pick state.
 *
 * Allows the user to select a location value for an entry
 */

internal class PickLocationStateImpl(override val rowViewModelIndex: ViewModelRowIndex, override val columnViewModelIndex: ViewModelColumnIndex, override val isRestoring: Boolean = false) : StateImpl(), PickLocationState {

    override fun locationConfirmed(): StateImpl {
        return EditStateImpl(rowViewModelIndex, columnViewModelIndex)
    }

    override fun saveToBundle(): Bundle {
        val stateBundle = Bundle()
        // These keys must match the ones read in restore(). Only the two indexes are saved,
        // because isRestoring is set by restore() itself.
        stateBundle.putInt("rowViewModelIndex", rowViewModelIndex.asInt())
        stateBundle.putInt("columnViewModelIndex", columnViewModelIndex.asInt())
        return stateBundle
    }

    companion object RestoreFactory {
        fun restore(stateBundle: Bundle): PickLocationStateImpl {
            // Bundle.getInt returns 0 for a missing key, so a bundle without these keys restores
            // to row 0 and column 0.
            val rowIndex = ViewModelRowIndex(stateBundle.getInt("rowViewModelIndex"))
            val columnIndex = ViewModelColumnIndex(stateBundle.getInt("columnViewModelIndex"))
            return PickLocationStateImpl(rowIndex, columnIndex, isRestoring = true)
        }
    }
}
