/*
 * Base for every work app page: each subclass builds one view controller in show and hands it to
 * startTopController. page, workAppMetricReporter and savedState are shared state that the caller
 * sets before show, because lateinit fields throw when read unset.
 */
package com.cytefen.android.activity.workapp.pages

import android.os.Bundle
import com.cytefen.android.activity.workapp.WorkAppViewControllerSwitcher
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.metrics.WorkAppMetricReporter

abstract class WorkAppPage {
    lateinit var page: WorkAppData.Page
    lateinit var workAppMetricReporter: WorkAppMetricReporter
    @JvmField
    var savedState: Bundle? = null

    abstract fun show(viewControllerSwitcher: WorkAppViewControllerSwitcher, viewPresenter: ViewControllerSwitcherBase.ViewPresenter)

    fun startTopController(viewController: ViewController, viewControllerSwitcher: WorkAppViewControllerSwitcher, viewPresenter: ViewControllerSwitcherBase.ViewPresenter) {
        // Clearing first makes the new controller replace any earlier stack instead of being
        // pushed on top of it.
        viewControllerSwitcher.clearAll()
        viewControllerSwitcher.switchTo(viewController, viewPresenter, savedState)
    }
}
