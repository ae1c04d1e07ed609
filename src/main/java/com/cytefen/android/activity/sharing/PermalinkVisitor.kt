/*
 * Reads a permalink from a Shareable by double dispatch. Each visit overload copies the visited
 * object's permalink into link, which callers read afterwards.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.model.DashboardItem
import com.cytefen.android.model.Report
import com.cytefen.android.model.Shareable
import com.cytefen.android.model.Sheet
import com.cytefen.android.model.UserTemplate
import com.cytefen.android.model.Workspace

internal class PermalinkVisitor : Shareable.Visitor {
    /**
     * Null until a visit sets it. A template visit leaves it unchanged, so a fresh visitor keeps
     * null.
     */
    var link: String? = null
        private set

    override fun visit(workspace: Workspace) {
        link = workspace.permalink
    }

    override fun visit(sheet: Sheet) {
        link = sheet.permalink
    }

    override fun visit(report: Report) {
        link = report.permalink
    }

    override fun visit(dashboardItem: DashboardItem) {
        link = dashboardItem.permalink
    }

    // Templates have no permalink
    override fun visit(template: UserTemplate) { }
}
