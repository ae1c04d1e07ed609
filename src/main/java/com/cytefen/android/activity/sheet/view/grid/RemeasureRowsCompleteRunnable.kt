package com.cytefen.android.activity.sheet.view.grid

import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData

/**
 * Notifies the linkify delegate that remeasuring of the grid rows is complete.
 */
internal class RemeasureRowsCompleteRunnable(private val linkifyDelegate: GridViewModelData.LinkifyDelegate) : Runnable {
    /**
     * Carries no row range. It only signals that remeasuring finished, unlike
     * onGridRowsRemeasured.
     */
    override fun run() {
        linkifyDelegate.onGridRowRemeasureComplete()
    }
}
