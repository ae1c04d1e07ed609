package com.cytefen.android.activity.sheet.view.grid

import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData
import com.cytefen.smsheet.async.Dispatcher

/**
 * Called after a range of grid rows was remeasured; notifies the linkify delegate on the main thread.
 */
internal class RemeasureRowsLinkifyTwo(private val linkifyDelegate: GridViewModelData.LinkifyDelegate) : (Int, Int, Boolean) -> Unit {
    /**
     * Behaves the same as RemeasureRowsLinkifyOne. Arguments are captured now and passed to the
     * delegate later, on the main thread.
     */
    override fun invoke(rowIndexChangeStart: Int, rowIndexChangeEnd: Int, rowHeaderFontChanged: Boolean) {
        //return to main thread to update the UI
        Dispatcher.main(Runnable { linkifyDelegate.onGridRowsRemeasured(rowIndexChangeStart, rowIndexChangeEnd, rowHeaderFontChanged) })
    }
}
