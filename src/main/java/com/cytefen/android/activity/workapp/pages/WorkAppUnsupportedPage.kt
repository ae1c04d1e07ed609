/*
 * Shows a placeholder for a page the app cannot display. show picks a message resource from the
 * page's content type, resolves it through resources and builds a message controller from it. It
 * then logs an unsupported-page metric tagged with the manifest's app id and version, and makes
 * the controller the top one. resources, manifest and controllerFactory must be set before show.
 */
package com.cytefen.android.activity.workapp.pages

import android.content.res.Resources
import com.cytefen.android.R
import com.cytefen.android.activity.workapp.WorkAppViewControllerSwitcher
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.metrics.LoadMobileUnsupportedPage

class WorkAppUnsupportedPage : WorkAppPage() {

    lateinit var controllerFactory: UnsupportedPageControllerFactory
    lateinit var manifest : WorkAppData.Manifest
    lateinit var resources : Resources

    public override fun show(viewControllerSwitcher: WorkAppViewControllerSwitcher, viewPresenter: ViewControllerSwitcherBase.ViewPresenter) {
        // Only ACTIONVIEW pages get their own message; every other content type falls back to the
        // generic unsupported-page string.
        val msgId = when (page.contentType) {
            WorkAppData.ContentType.ACTIONVIEW -> R.string.workapps_unsupported_list_action_view_page
            else -> R.string.workapps_unsupported_page
        }
        val message = resources.getString(msgId)
        val controller = controllerFactory.create(message)

        logMetricEventForUnsupportedPage()

        startTopController(controller, viewControllerSwitcher, viewPresenter)
    }

    fun logMetricEventForUnsupportedPage() {
        val loadMobileUnsupportedPageEvent = LoadMobileUnsupportedPage(manifest.appId, manifest.version)
        workAppMetricReporter.log(loadMobileUnsupportedPageEvent)
    }

}
