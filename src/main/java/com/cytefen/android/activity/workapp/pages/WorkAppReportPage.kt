/*
 * Shows a report grid page. show first stores the report in the session's work app grid cache and
 * calls the inherited default-filter and default-view-mode helpers. It then builds a grid
 * controller from the report, page, manifest, callback, preview flag and SSO MFA state, and makes
 * that controller the top one.
 */
package com.cytefen.android.activity.workapp.pages

import com.cytefen.android.activity.workapp.WorkAppViewControllerSwitcher
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.model.ReportGrid

class WorkAppReportPage : WorkAppGridPage() {

    lateinit var report: ReportGrid

    //sso mfa state passed to the grid controller
    var authTypeSsoMfa: String? = null
    var isFromSsoMfa = false

    public override fun show(viewControllerSwitcher: WorkAppViewControllerSwitcher, viewPresenter: ViewControllerSwitcherBase.ViewPresenter) {
        // session!! throws if the page was given no session, before anything is cached or shown.
        val session = session

        // the workapp grid cache holds reports as well as sheets
        session!!.putGridInWorkAppCache(report)
        addDefaultFilterToIntent()

        addDefaultViewModeToIntent()
        val sheetViewController =
            controllerFactory.create(report, page, manifest, callback, null, isPreview, workAppMetricReporter, isFromSsoMfa, authTypeSsoMfa)

        startTopController(sheetViewController, viewControllerSwitcher, viewPresenter)
    }
}
