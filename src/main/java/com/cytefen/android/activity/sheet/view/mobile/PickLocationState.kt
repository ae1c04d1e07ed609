/*
 * Restorable state for picking a location for one field, given by its view-model row and column.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

interface PickLocationState : State, RestorableState {
    val rowViewModelIndex: ViewModelRowIndex
    val columnViewModelIndex: ViewModelColumnIndex
}
