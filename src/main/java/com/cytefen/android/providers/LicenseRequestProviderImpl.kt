/*
 * Lets the license request provider interface use the app controller's current session for
 * eligibility and use the send-activity helpers to start the workflow from a given activity.
 */
package com.cytefen.android.providers

import com.cytefen.android.AppController
import com.cytefen.android.activity.send.shouldStartLicenseRequestWorkflowForUser
import com.cytefen.android.activity.send.startLicenseRequiredActivityWorkflow
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.providers.LicenseRequestProvider
import com.cytefen.android.metrics.Label

class LicenseRequestProviderImpl(private val appController: AppController) : LicenseRequestProvider {

    /**
     * Evaluated on every read, and throws if the model has no session, because the session is
     * force-unwrapped.
     */
    override val userAllowedToRequest: Boolean
        get() = shouldStartLicenseRequestWorkflowForUser(appController.model.session!!)

    override fun startWorkflow(activity: CytefenActivity, entryPointLabel: Label) {
        startLicenseRequiredActivityWorkflow(activity, entryPointLabel)
    }
}
