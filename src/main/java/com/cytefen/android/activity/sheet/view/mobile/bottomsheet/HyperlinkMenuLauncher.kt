/*
 * Connects a cell's hyperlink tap to the hyperlink menu. It remembers the tapped link, asks the
 * listener to show the menu, and forwards the open option with that link. Subclasses supply the
 * edit, clear and dismiss handlers.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import com.cytefen.android.cellview.CellHyperlinkListener
import com.cytefen.android.model.CellHyperlink

abstract class HyperlinkMenuLauncher(
    val listener: HyperlinkMenuListener,
    private val cellEditable: Boolean
) : CellHyperlinkListener, HyperlinkMenu.Callback {
    var hyperlink: CellHyperlink? = null

    override fun onHyperlinkClicked(cellHyperlink: CellHyperlink?) {
        // A null link is still stored, replacing the previous one, but no menu is shown.
        hyperlink = cellHyperlink
        hyperlink?.let { showDialog() }
    }

    fun showDialog() {
        listener.showHyperlinkDialog(this, cellEditable)
    }

    override fun onOpenLink() {
        listener.onHyperlinkClicked(hyperlink)
    }
}
