/*
 * Opens a page's web resource as the top controller. show builds an external URL controller from
 * the page's resource URL, its iframe flag and the manifest's app id, and then switches to it. The
 * web-content metric is logged only after the switch, using the manifest's app id and version.
 */
package com.cytefen.android.activity.workapp.pages

import com.cytefen.android.activity.webdoc.ExternalUrlController
import com.cytefen.android.activity.webdoc.ExternalUrlControllerFactory
import com.cytefen.android.activity.workapp.WorkAppViewControllerSwitcher
import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.TapMobileWebContentPageEvent

class WorkAppWebContentPage : WorkAppPage() {

    @JvmField var apiClientProvider : ApiClientProvider? = null
    lateinit var persona : WorkAppData.Persona
    lateinit var manifest: WorkAppData.Manifest
    lateinit var controllerFactory: ExternalUrlControllerFactory
    @JvmField var metricsProvider: MetricsProvider? = null

    public override fun show(viewControllerSwitcher: WorkAppViewControllerSwitcher, viewPresenter: ViewControllerSwitcherBase.ViewPresenter) {
        // resourceUrl!! throws when the page has no URL, before any controller is created or the
        // switcher is cleared.
        val url = page.resourceUrl!!
        val externalUrlController = controllerFactory.create(url, page.needsIframe, manifest.appId)
        startTopController(externalUrlController, viewControllerSwitcher, viewPresenter)

        logMetricEventWebContentStarted(externalUrlController)
    }

    fun logMetricEventWebContentStarted(externalUrlController: ExternalUrlController) {
        val metricEvent = TapMobileWebContentPageEvent(manifest.appId, manifest.version)
        workAppMetricReporter.log(metricEvent)
    }
}
