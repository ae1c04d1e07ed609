/*
 * Exposes the row that an unexpected error state refers to.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelRowIndex

interface UnexpectedErrorState : State {
    val rowViewModelIndex: ViewModelRowIndex
}
