package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

/**
 * Queried by states to decide their next transition.
 */
interface GridProvider {
    /**
     * Check whether we have a permission to use a camera
     */
    fun hasCameraPermission(): Boolean

    /**
     * Check whether the field is editable
     */
    fun isCellEditable(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): Boolean
}
