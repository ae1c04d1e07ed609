package com.cytefen.android.activity.base

import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.util.ErrorHandler
import com.cytefen.android.framework.util.Transactional

/**
 * An ErrorHandler that delegates network errors and/or transaction errors occurred in MVC to
 * host's provided ErrorHandlerDelegate. Handled errors will not propagate to the error handling
 * provided in the onFailure link; unhandled errors will be repropagated to it.
 */
class DelegateErrorHandler(
    /**
     * The ErrorHandlerDelegate this handler delegates actions to.
     */
        private val _errorDelegate: ErrorHandlerDelegate) : ErrorHandler {
    /**
     * A null exception matches nothing below, so onFailure is invoked with null.
     */
    override fun onError(exception: Throwable?, onFailure: ((Throwable?) -> Unit)?) {
        // An aborted transaction reaches onFailure as null, not as the exception, so the failure
        // link runs with no error to report.
        if (exception is Transactional.AbortedException) {
            // ignore, already handled
            onFailure?.invoke(null)
            return
        }

        // onFailure receives the original exception only when no delegate path claimed it.
        if (!handleException(exception)) {
            onFailure?.invoke(exception)
        }
    }

    private fun handleException(ex: Throwable?): Boolean {
        if (ex is CallException) {
            val httpStatus = ex.httpError
            val smarterror = ex.errorCode
            // A 401 always counts as handled, whichever delegate method runs.
            if (httpStatus == 401) {
                onServerUnauthorized(ex)
                return true
            }
            // For these two status and error-code pairs, the delegate's return value decides
            // whether the error still propagates.
            if (httpStatus == 400 && smarterror == 5347) {
                // Welcome screen needed
                return onWelcomeScreenNeeded()
            }
            if (httpStatus == 404 && smarterror == 1006) {
                return onObjectNotFound()
            }
        }

        // Other throwables and other status codes are left to onFailure.
        return false
    }

    /**
     * A server unauthorized error handler that delegates to the onAccountLocked event in the
     * _errorDelegate and onServerUnauthorized otherwise.
     */
    private fun onServerUnauthorized(callException: CallException) = when (callException.errorCode) {
        // 2001: the user's account is locked
        2001 -> _errorDelegate.onAccountLocked(callException)
        else -> _errorDelegate.onServerUnauthorized(callException)
    }

    private fun onWelcomeScreenNeeded() = _errorDelegate.onWelcomeScreenNeeded()

    private fun onObjectNotFound() = _errorDelegate.onObjectNotFound()
}
