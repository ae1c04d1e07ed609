/*
 * Shows a native form as the only controller on the work app switcher. show builds the controller
 * through the factory and asks it to keep the action bar visible while loading. It then logs a
 * forms-page metric and clears the switcher before switching to the controller. publishKey,
 * controllerFactory, manifest and callback must all be set before show is called.
 */
package com.cytefen.android.activity.workapp.pages

import com.cytefen.android.activity.form.FormController
import com.cytefen.android.activity.form.FormControllerFactory
import com.cytefen.android.activity.workapp.WorkAppViewControllerSwitcher
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.metrics.TapMobileFormsPageEvent

class WorkAppNativeFormPage : WorkAppPage() {

    lateinit var publishKey: String
    var callback: FormController.Listener? = null
    lateinit var controllerFactory: FormControllerFactory
    lateinit var manifest: WorkAppData.Manifest
    @JvmField var queryString: String? = null

    override fun show(viewControllerSwitcher: WorkAppViewControllerSwitcher, viewPresenter: ViewControllerSwitcherBase.ViewPresenter) {
        // callback!! throws if no listener was assigned, and the inherited savedState is passed so
        // that a restored page can resume its form.
        val controller = controllerFactory.create(publishKey, queryString, false, savedState, true, callback!!)
        controller.showActionBarWhenLoading = true

        logMetricEventFormStarted()

        startTopController(controller, viewControllerSwitcher, viewPresenter)
    }

    fun logMetricEventFormStarted() {
        val metricEvent = TapMobileFormsPageEvent(manifest.appId, manifest.version)
        workAppMetricReporter.log(metricEvent)
    }
}
