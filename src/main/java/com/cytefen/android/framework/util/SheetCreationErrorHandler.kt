package com.cytefen.android.framework.util

import androidx.lifecycle.lifecycleScope
import com.cytefen.android.framework.R
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.providers.LicenseRequestProvider
import com.cytefen.android.metrics.Label
import kotlinx.coroutines.launch

/**
 * Error handler to be used by sheet creation activities.
 *
 * When the object is not found, an error alert is shown and [onObjectNotFoundHandler] is run
 * from the alert's callback. Error 5182 starts the license request workflow when the user
 * is allowed to request a license.
 */
open class SheetCreationErrorHandler(
    private val cytefenActivity: CytefenActivity,
    private val licenseRequestProvider: LicenseRequestProvider,
    private val onObjectNotFoundHandler: suspend () -> Unit
) : DefaultErrorHandler(cytefenActivity) {
    override fun onObjectNotFound(): Boolean {
        val message = cytefenActivity.activity.getString(R.string.error_1006)
        cytefenActivity.errorAlert(message) {
            // The handler is a suspend function, so it runs in the activity's lifecycleScope and
            // is cancelled if the activity is destroyed first.
            cytefenActivity.activity.lifecycleScope.launch {
                try {
                    onObjectNotFoundHandler()
                } catch (e: Exception) {
                    // failures of the handler are ignored
                }
            }
        }
        // Returns true as soon as the alert is shown; the handler runs later, only when the
        // alert's callback fires.
        return true
    }

    override fun onUnhandledException(ex: Throwable?, onFailure: ((Throwable?) -> Unit)?) = when {
        // On this path onFailure is never called; if the user may not request a license, the
        // default handling applies.
        ex is CallException && ex.errorCode == 5182 && licenseRequestProvider.userAllowedToRequest -> {
            licenseRequestProvider.startWorkflow(cytefenActivity, Label.CREATE_SHEET)
        }
        else -> super.onUnhandledException(ex, onFailure)
    }
}
