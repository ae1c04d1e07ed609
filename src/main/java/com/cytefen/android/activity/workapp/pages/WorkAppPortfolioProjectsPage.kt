/*
 * Shows this work app's portfolio projects as the top controller, built from the manifest's app
 * id.
 */
package com.cytefen.android.activity.workapp.pages

import com.cytefen.android.activity.workapp.WorkAppViewControllerSwitcher
import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsControllerFactory
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase

class WorkAppPortfolioProjectsPage : WorkAppPage() {
    lateinit var manifest: WorkAppData.Manifest
    /**
     * Passed as a function rather than a value, so the controller can ask for the persona whenever
     * it needs it; the default always returns null.
     */
    var getCurrentPersona: () -> WorkAppData.Persona? = { null }

    lateinit var controllerFactory: PortfolioProjectsControllerFactory

    public override fun show(viewControllerSwitcher: WorkAppViewControllerSwitcher, viewPresenter: ViewControllerSwitcherBase.ViewPresenter) {
        // manifest.appId!! throws if the manifest has no app id.
        val controller = controllerFactory.create(manifest.appId!!, getCurrentPersona)
        startTopController(controller, viewControllerSwitcher, viewPresenter)
    }
}
