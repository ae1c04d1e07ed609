/*
 * Starts the dashboard controller for a work app page. The injected fields must be filled, and
 * callback set to non-null, before show runs. show stores the dashboard in the session's work app
 * cache before building the controller. It then passes the controller to startTopController.
 */
package com.cytefen.android.activity.workapp.pages

import com.cytefen.android.activity.dashboard.DashboardController
import com.cytefen.android.activity.dashboard.DashboardControllerFactory
import com.cytefen.android.activity.workapp.WorkAppViewControllerSwitcher
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.model.Dashboard
import com.cytefen.android.model.Session

import javax.inject.Inject

class WorkAppDashboardPage : WorkAppPage() {
    @Inject lateinit var dashboard: Dashboard
    /**
     * Must be assigned before show; a null value makes the callback!! there throw
     * NullPointerException.
     */
    var callback: DashboardController.Callback? = null
    /**
     * Passed to the factory unchanged, together with isFromSsoMfa.
     */
    var authTypeSsoMfa: String? = null
    var isFromSsoMfa: Boolean = false
    @Inject lateinit var dashboardFactory: DashboardControllerFactory
    @Inject lateinit var session: Session
    @Inject lateinit var manifest: WorkAppData.Manifest

    override fun show(
        viewControllerSwitcher: WorkAppViewControllerSwitcher,
        viewPresenter: ViewControllerSwitcherBase.ViewPresenter
    ) {
        session.putDashboardInWorkAppCache(dashboard)

        val controller = dashboardFactory.create(
            session,
            dashboard,
            savedState,
            callback!!,
            isFromSsoMfa,
            authTypeSsoMfa,
            manifest.appId
        )
        startTopController(controller, viewControllerSwitcher, viewPresenter)
    }
}
