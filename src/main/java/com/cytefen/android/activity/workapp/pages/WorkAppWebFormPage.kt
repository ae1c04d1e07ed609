/*
 * Shows a web form as the top controller. show builds the controller from the publish key and the
 * optional query string, logs a forms-page metric, and then clears the switcher and switches to
 * it. The event logged is a TapMobileFormsPageEvent tagged with the manifest's app id and version,
 * so publishKey, controllerFactory and manifest must be set before show.
 */
package com.cytefen.android.activity.workapp.pages

import com.cytefen.android.activity.form.WebFormController
import com.cytefen.android.activity.form.WebFormControllerFactory
import com.cytefen.android.activity.workapp.WorkAppViewControllerSwitcher
import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.metrics.TapMobileFormsPageEvent

class WorkAppWebFormPage : WorkAppPage() {

    lateinit var publishKey: String
    lateinit var controllerFactory: WebFormControllerFactory
    @JvmField var apiClientProvider: ApiClientProvider? = null
    @JvmField var persona: WorkAppData.Persona? = null
    lateinit var manifest : WorkAppData.Manifest
    @JvmField var queryString: String? = null

    public override fun show(viewControllerSwitcher: WorkAppViewControllerSwitcher, viewPresenter: ViewControllerSwitcherBase.ViewPresenter) {

        // The callback's close is empty, so this page takes no action of its own when the form
        // asks to close.
        val controller = controllerFactory.create(publishKey, queryString, object : WebFormController.Callback {
            override fun close() {}
        })

        logMetricEventFormStarted()

        startTopController(controller, viewControllerSwitcher, viewPresenter)
    }

    private fun logMetricEventFormStarted() {
        val metricEvent = TapMobileFormsPageEvent(manifest.appId, manifest.version)
        workAppMetricReporter.log(metricEvent)
    }
}
