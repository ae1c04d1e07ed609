/*
 * Runs a license-request grant or deletion on Dispatchers.IO behind a progress dialog and reports
 * the result to a ResultListener. Both functions follow the same order: show the progress dialog,
 * launch the IO coroutine, do the remote work, dismiss the dialog and call onSuccess. On any
 * exception, a Main coroutine dismisses the dialog and shows the error through
 * LicenseRequestErrorHandler, while onFailure is called from the IO coroutine.
 * handleLicenseRequest goes through the repository; requestLicense runs GrantLicenseCall on the
 * session and blocks on its future.
 */
@file:JvmName("LicenseRequestUtil")

package com.cytefen.android.util

import com.cytefen.android.R
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.notifications.details.licenserequest.LicenseRequestErrorHandler
import com.cytefen.android.framework.util.DialogTracker
import com.cytefen.android.model.remote.requests.GrantLicenseCall
import com.cytefen.android.repositories.licenserequest.LicenseRequestsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutionException

/**
 * When approve is true the request is granted; when false it is deleted. Both outcomes end in the
 * same listener calls.
 */
fun handleLicenseRequest(
    licenseId: Long,
    context: SessionActivity,
    scope: CoroutineScope,
    listener: ResultListener,
    approve: Boolean,
    repository: LicenseRequestsRepository
) {
    with(DialogTracker(context)) {
        showDelayedProgress(0L, context.getString(R.string.license_request_processing), null)
        scope.launch(Dispatchers.IO) {
            try {
                if (approve) {
                    repository.grantLicenseRequest(licenseId)
                } else {
                    repository.deleteLicenseRequest(licenseId)
                }
                dismissActiveDialog()
                listener.onSuccess()
            } catch (e: Exception) {
                // The error dialog is posted to the main thread as its own coroutine, so it is not
                // awaited here.
                scope.launch(Dispatchers.Main) {
                    dismissActiveDialog()
                    LicenseRequestErrorHandler(context, context.session).onError(e, null)
                }
                // Because the Main coroutine is only launched, onFailure can run before the error
                // dialog appears. It receives the exception as thrown, unwrapped.
                listener.onFailure(e)
            }
        }
    }
}

/**
 * Grants license request licenseId through the session (the older home's grant), with the same
 * progress, error handling and listener calls as handleLicenseRequest.
 */
fun requestLicense(
    licenseId: Long,
    context: SessionActivity,
    scope: CoroutineScope,
    listener: ResultListener
) {
    with(DialogTracker(context)) {
        showDelayedProgress(0L, context.getString(R.string.license_request_processing), null)
        scope.launch(Dispatchers.IO) {
            try {
                val session = context.session
                // get() blocks this IO thread until the remote call finishes, and a failure in the
                // call surfaces as an ExecutionException.
                session.remoteExecute(GrantLicenseCall<Void>(session.callContext, licenseId)).get()
                dismissActiveDialog()
                listener.onSuccess()
            } catch (e: Exception) {
                // The session's future wraps the call's own exception.
                val cause = (e as? ExecutionException)?.cause as? Exception ?: e
                scope.launch(Dispatchers.Main) {
                    dismissActiveDialog()
                    LicenseRequestErrorHandler(context, context.session).onError(cause, null)
                }
                // The listener gets the same unwrapped cause that the error handler shows.
                listener.onFailure(cause)
            }
        }
    }
}
