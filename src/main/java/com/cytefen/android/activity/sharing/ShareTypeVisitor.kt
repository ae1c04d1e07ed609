/*
 * Maps a shareable model object to the share type the sharing screen uses, by recording which
 * visit overload the object dispatched to.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.model.DashboardItem
import com.cytefen.android.model.Report
import com.cytefen.android.model.Shareable
import com.cytefen.android.model.Sheet
import com.cytefen.android.model.UserTemplate
import com.cytefen.android.model.Workspace

class ShareTypeVisitor : Shareable.Visitor {

    /**
     * Null until a visit method runs, and a template visit never sets it.
     */
    var type: DisplaySharesActivity.ShareType? = null
        private set

    override fun visit(workspace: Workspace) {
        this.type = DisplaySharesActivity.ShareType.Workspace
    }

    override fun visit(sheet: Sheet) {
        this.type = DisplaySharesActivity.ShareType.Sheet
    }

    override fun visit(report: Report) {
        this.type = DisplaySharesActivity.ShareType.Report
    }

    override fun visit(template: UserTemplate) {
        // Templates have no share type here, so visiting one throws instead of leaving the type
        // unset.
        throw IllegalStateException("Template not shareable in UI")
    }

    override fun visit(dashboardItem: DashboardItem) {
        this.type = DisplaySharesActivity.ShareType.Dashboard
    }

}
