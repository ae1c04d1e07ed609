/*
 * Posted through Dispatcher.main by RemeasureRowsNormalizeHeader, it forwards the remeasured row
 * range and header-font flag to that owner's linkify delegate.
 */
package com.cytefen.android.activity.sheet.view.grid

//return to main thread to update the UI
internal class RemeasureRowsDispatch(private val owner: RemeasureRowsNormalizeHeader, private val rowIndexChangeStart: Int, private val rowIndexChangeEnd: Int, private val rowHeaderFontChanged: Boolean) : Runnable {

    override fun run() {
        owner.linkifyDelegate.onGridRowsRemeasured(rowIndexChangeStart, rowIndexChangeEnd, rowHeaderFontChanged)
    }
}
