/*
 * Shows the localized "page not found" message through an EmptyStateController as the top
 * controller.
 */
package com.cytefen.android.activity.workapp.pages

import android.content.res.Resources

import com.cytefen.android.R
import com.cytefen.android.activity.workapp.WorkAppViewControllerSwitcher
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase

import javax.inject.Inject

class WorkAppEmptyPage : WorkAppPage() {
    @Inject lateinit var controllerFactory: EmptyStateControllerFactory
    @Inject lateinit var resources: Resources
    @JvmField @Inject var manifest: WorkAppData.Manifest? = null

    override fun show(
        viewControllerSwitcher: WorkAppViewControllerSwitcher,
        viewPresenter: ViewControllerSwitcherBase.ViewPresenter
    ) {
        // The text is read from resources on each call to show.
        val controller = controllerFactory.create(resources.getString(R.string.workapps_page_not_found))
        startTopController(controller, viewControllerSwitcher, viewPresenter)
    }
}
