package com.cytefen.android.activity.sheet.view.grid

import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData
import com.cytefen.smsheet.async.Dispatcher

/**
 * Called after a range of grid rows was remeasured; notifies the linkify delegate on the main thread.
 */
internal class RemeasureRowsLinkifyOne(private val linkifyDelegate: GridViewModelData.LinkifyDelegate) : (Int, Int, Boolean) -> Unit {
    /**
     * All three arguments are captured unchanged. The delegate is called later on the main thread,
     * not on the caller's thread.
     */
    override fun invoke(rowIndexChangeStart: Int, rowIndexChangeEnd: Int, rowHeaderFontChanged: Boolean) {
        //return to main thread to update the UI
        Dispatcher.main(Runnable {
            linkifyDelegate.onGridRowsRemeasured(rowIndexChangeStart, rowIndexChangeEnd, rowHeaderFontChanged)
        })
    }
}
