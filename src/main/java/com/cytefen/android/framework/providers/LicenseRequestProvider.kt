package com.cytefen.android.framework.providers

import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.metrics.Label

interface LicenseRequestProvider {
    /**
     * Starts the license request workflow.
     *
     * @param activity                the activity from which the workflow is started
     * @param entryPointLabel         metrics label for where the workflow was started
     */
    fun startWorkflow(activity: CytefenActivity, entryPointLabel: Label)

    /**
     * Whether the current user may request a license through startWorkflow.
     */
    val userAllowedToRequest: Boolean
}
