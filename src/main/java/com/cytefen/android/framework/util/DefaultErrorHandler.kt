/*
 * Routes asynchronous errors for an activity. Aborted transactions skip reporting and go straight
 * to the failure callback. Any other error is first reported to metrics and then matched against
 * known HTTP and server error code pairs. An error that no case claims is shown to the user as an
 * alert, whose callback then invokes onFailure. The open hooks let subclasses change each case;
 * onForbidden and onObjectNotFound return false by default, so those cases fall through to the
 * generic alert.
 */
package com.cytefen.android.framework.util

import com.cytefen.android.framework.R
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.metrics.MetricsReporter

/**
 * Util for handling common errors.
 *
 */
open class DefaultErrorHandler(val _holder: CytefenActivity) : ErrorHandler {
    override fun onError(exception: Throwable?, onFailure: ((Throwable?) -> Unit)?) {
        if (exception is Transactional.AbortedException) {
            // An aborted transaction is not reported to the user; only the failure callback is invoked.
            onUnhandledException(null, onFailure)
            return
        }
        // Reporting happens before handling, so errors that handleException claims still reach
        // metrics.
        MetricsReporter.getInstance().reportException(exception, "async error")
        if (!handleException(exception)) {
            onUnhandledException(exception, onFailure)
        }
    }

    /**
     * Handle a particular type of exception
     *
     * @param ex The exception
     * @return True if the exception was handled, false if it should be escalated to the default error handling.
     */
    open fun handleException(ex: Throwable?): Boolean {
        // Only CallException is examined; anything else returns false. HTTP 401 is claimed
        // whatever the server code. The other cases need both codes to match: 400 with 5661 goes
        // to onMobileAccountDisabled, while 400 with an unlisted code returns false and gets the
        // generic alert.
        if (ex is CallException) {
            val errorCode = ex.errorCode
            val httpErrorCode = ex.httpError
            if (httpErrorCode == 401) {
                onServerUnauthorized(ex)
                return true
            } else if (httpErrorCode == 403 && errorCode == 1004) {
                // The hook's return value decides whether the error escalates to
                // onUnhandledException.
                return onForbidden()
            } else if (httpErrorCode == 400 && errorCode == 5347) {
                return onWelcomeScreenNeeded()
            } else if (httpErrorCode == 400 && errorCode == 5661) {
                return onMobileAccountDisabled(ex)
            } else if (httpErrorCode == 404 && errorCode == 1006) {
                return onObjectNotFound()
            }
        }
        return false
    }

    open fun onServerUnauthorized(callException: CallException) {
        // Server code 2001 means a locked account. Any other 401 logs out, erases the account and
        // marks the token invalid.
        if (callException.errorCode == 2001) {
            _holder.onAccountLocked(callException)
        } else {
            // stop whatever is going on
            _holder.initiateLogout(eraseAccount = true, tokenInvalid = true)
            _holder.activity.finish()
        }
    }

    open fun onWelcomeScreenNeeded(): Boolean {
        val msg = _holder.activity.getString(R.string.framework_welcome_error_login_again)
        // The logout runs from the alert's callback and keeps the account (eraseAccount false).
        _holder.errorAlert(msg) { _holder.initiateLogout(false, false) }
        return true
    }

    open fun onMobileAccountDisabled(exception: CallException): Boolean {
        // Uses the server's message or the string mapped to its code; if neither exists, it falls
        // back to the generic server message.
        var msg = ErrorUtil.getLocalizedMessage(_holder.activity, exception)
        if (msg == null) {
            msg = _holder.activity.getString(R.string.error_generic_server_message)
        }
        // Unlike the welcome-screen case, this logout erases the account.
        _holder.errorAlert(msg) { _holder.initiateLogout(true, false) }
        return true
    }

    open fun onUnhandledException(ex: Throwable?, onFailure: ((Throwable?) -> Unit)?) {
        // A null exception comes from the aborted-transaction path, so no alert is shown and
        // onFailure receives null.
        if (ex == null) {
            onFailure?.invoke(null)
        } else {
            val msg = ErrorUtil.getErrorMessage(_holder.activity, ex)
            // onFailure runs from the alert's callback and receives the original exception.
            _holder.errorAlert(msg) { onFailure?.invoke(ex) }
        }
    }

    /**
     * Returning false here sends a 403 with code 1004 to the generic alert.
     */
    open fun onForbidden(): Boolean {
        return false
    }

    open fun onObjectNotFound(): Boolean {
        return false
    }
}
