/*
 * Read-only view of a discarded-error state: the cell it concerns, as a row and a column index.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

interface DiscardedErrorState : State {
    val rowViewModelIndex: ViewModelRowIndex
    val columnViewModelIndex: ViewModelColumnIndex
}
