package com.cytefen.android.activity.sheet.view.grid

import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.text.WrappedText

 /**
  * Sets the linkified text links and wrapped lines on the cell.
  */
internal class LinkifyCellRunnable(private val cell: MainGridCell, private val links: List<TextLink<*>>, private val lines: WrappedText) : Runnable {

    /**
     * Overwrites both the links and the wrapped lines on the cell. The caller decides which thread
     * runs this.
     */
    override fun run() {
        cell.textLinks = links
        cell.textLines = lines
    }
}
