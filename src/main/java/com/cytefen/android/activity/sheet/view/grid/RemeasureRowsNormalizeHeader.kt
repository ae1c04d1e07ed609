package com.cytefen.android.activity.sheet.view.grid

import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData
import com.cytefen.android.text.TextWrapper
import com.cytefen.smsheet.async.Dispatcher

/**
 * Normalizes the row header text size after rows were remeasured, then notifies the linkify
 * delegate on the main thread.
 */
internal class RemeasureRowsNormalizeHeader(private val cellDraw: CellDraw,
                                            private val columns: List<GridColumnData?>,
                                            private val rows: List<GridRowData?>,
                                            private val wrapper: TextWrapper,
                                            private val measureResults: CellDraw.MeasureResults,
                                            val linkifyDelegate: GridViewModelData.LinkifyDelegate) : (Int, Int, Boolean) -> Unit {
    /**
     * Header text size is normalized on the calling thread before the main-thread notification is
     * queued, so the delegate sees the updated size. measureResults fields are read at call time.
     */
    override fun invoke(rowIndexChangeStart: Int, rowIndexChangeEnd: Int, rowHeaderFontChanged: Boolean) {
        cellDraw.normalizeRowHeaderCellTextSize(columns, rows, wrapper, measureResults.largestRowIndexNameLength, measureResults.smallestRowHeight)

        //return to main thread to update the UI
        Dispatcher.main(RemeasureRowsDispatch(this, rowIndexChangeStart, rowIndexChangeEnd, rowHeaderFontChanged))
    }
}
