/*
 * State the sheet is in while data is being saved. It exposes the row being saved.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelRowIndex

/**
 * Saving data
 */

interface SavingState : State {
    val rowViewModelIndex: ViewModelRowIndex
}
