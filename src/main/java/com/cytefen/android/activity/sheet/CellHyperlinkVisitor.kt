/*
 * Opens the target of each kind of cell hyperlink: sheet, report and dashboard links start
 * activities, and string links go to the external URI launcher. Only sheet links pass the current
 * grid's locator as a return link.
 */
package com.cytefen.android.activity.sheet

import android.content.Context
import com.cytefen.android.activity.dashboard.DashboardActivity
import com.cytefen.android.framework.util.ExternalUriLauncher
import com.cytefen.android.model.CellHyperlink
import com.cytefen.android.model.DashboardHyperlink
import com.cytefen.android.model.Grid
import com.cytefen.android.model.ReportHyperlink
import com.cytefen.android.model.SheetHyperlink
import com.cytefen.android.model.StringHyperlink

class CellHyperlinkVisitor(private val _context: Context, private val _externalUriLauncher: ExternalUriLauncher, private val getGrid: () -> Grid) : CellHyperlink.Visitor {
    override fun visit(sheetHyperlink: SheetHyperlink) {
        // getGrid runs at click time, so the return link names whichever grid is showing then.
        GridActivity.startActivityWithReturnLink(_context, sheetHyperlink.targetLocator, getGrid().locator)
    }

    override fun visit(reportHyperlink: ReportHyperlink) {
        GridActivity.startActivity(_context, reportHyperlink.targetLocator, null)
    }

    override fun visit(dashboardCellHyperlink: DashboardHyperlink) {
        // A dashboard link must carry a target locator; a null one throws NullPointerException.
        DashboardActivity.startActivity(_context, dashboardCellHyperlink.targetLocator!!)
    }

    override fun visit(stringCellHyperlink: StringHyperlink) {
        // A link without a URI is ignored.
        stringCellHyperlink.uri?.let {
            _externalUriLauncher.launchExternalUri(it)
        }
    }
}
