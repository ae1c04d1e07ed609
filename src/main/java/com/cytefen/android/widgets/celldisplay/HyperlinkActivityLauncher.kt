/*
 * Turns a clicked cell hyperlink into navigation. onHyperlinkClicked hands the link to accept with
 * this launcher as the visitor, so the link's own type selects which visit overload runs. Sheet
 * and report links both open the grid screen on their target locator, dashboard links open the
 * dashboard screen, and string links go to the external URI launcher.
 */
package com.cytefen.android.widgets.celldisplay

import android.content.Context
import com.cytefen.android.activity.dashboard.DashboardActivity
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.cellview.CellHyperlinkListener
import com.cytefen.android.framework.util.ExternalUriLauncher
import com.cytefen.android.model.CellHyperlink
import com.cytefen.android.model.DashboardHyperlink
import com.cytefen.android.model.ReportHyperlink
import com.cytefen.android.model.SheetHyperlink
import com.cytefen.android.model.StringHyperlink

/**
 * Cell hyperlink listener that starts a new activity in response to a hyperlink click
 */
class HyperlinkActivityLauncher(
    private val _context: Context,
    private val _externalUriLauncher: ExternalUriLauncher
) : CellHyperlinkListener, CellHyperlink.Visitor {

    override fun onHyperlinkClicked(hyperlink: CellHyperlink?) {
        // A null hyperlink is ignored, and no activity starts.
        hyperlink?.accept(this)
    }

    override fun visit(gridCellHyperlink: SheetHyperlink) {
        val targetLocator = gridCellHyperlink.targetLocator
        GridActivity.startActivity(_context, targetLocator, null)
    }

    override fun visit(gridCellHyperlink: ReportHyperlink) {
        val targetLocator = gridCellHyperlink.targetLocator
        GridActivity.startActivity(_context, targetLocator, null)
    }

    override fun visit(dashboardCellHyperlink: DashboardHyperlink) {
        val targetLocator = dashboardCellHyperlink.targetLocator
        // The dashboard link must carry a locator, because the !! throws NullPointerException when
        // it is null.
        DashboardActivity.startActivity(_context, targetLocator!!)
    }

    override fun visit(stringCellHyperlink: StringHyperlink) {
        val uri = stringCellHyperlink.uri
        // A string link with no uri does nothing.
        uri?.let {
            _externalUriLauncher.launchExternalUri(it)
        }
    }

}
