/*
 * Handles errors for the work-app activity by showing its own UI for not-found and forbidden
 * cases. HTTP 403 and 404 call failures are routed to those same paths, and every other failure
 * falls through to the default handler.
 */
package com.cytefen.android.activity.workapp

import com.cytefen.android.R
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.util.DefaultErrorHandler
import java.net.HttpURLConnection

class WorkAppErrorHandler(private val activity: WorkAppActivity) : DefaultErrorHandler(activity) {
    override fun onObjectNotFound(): Boolean {
        val message = activity.getString(R.string.error_1006)
        // The callback given to errorAlert marks the home data stale before closing the activity.
        activity.errorAlert(message) {
            activity.homeRepository.markAsStale()

            // the object was removed, so the home content should be refreshed
            activity.finish()
        }
        return true
    }

    override fun onForbidden(): Boolean {
        activity.showPermissionRequestDialogue()
        return true
    }

    override fun onUnhandledException(ex: Throwable?, onFailure: ((Throwable?) -> Unit)?) {
        // A null ex, or any error that is not a CallException, gives a null httpError and goes to
        // the default handling.
        val httpError = (ex as? CallException)?.httpError

        if (httpError == HttpURLConnection.HTTP_FORBIDDEN) {
            activity.showPermissionRequestDialogue()
        } else if (httpError == HttpURLConnection.HTTP_NOT_FOUND) {
            onObjectNotFound()
        } else {
            super.onUnhandledException(ex, onFailure)
        }
    }
}
