package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.util.LocalBitmap

/**
 * Restorable, so the edited cell can be rebuilt from a Bundle.
 */
interface EditState : State, RestorableState {
    val rowViewModelIndex: ViewModelRowIndex
    val columnViewModelIndex: ViewModelColumnIndex

    /** The image just taken or picked for the field, which the edit puts into it; else null. */
    val image: LocalBitmap?
}
