package com.cytefen.android.activity.sheet.view.mobile

/**
 * Holds the view-model row and column of the field being located, and supports saving to a bundle.
 */
interface PickLocationState : State, RestorableState {
    val rowViewModelIndex: Int
    val columnViewModelIndex: Int
}
