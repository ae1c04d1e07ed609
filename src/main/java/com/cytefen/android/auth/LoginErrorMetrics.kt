/*
 * Maps a login failure's server error code to a metrics event and reports it; codes not listed
 * report nothing.
 */
package com.cytefen.android.auth

import com.cytefen.android.framework.network.CallException
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents

fun reportLoginErrorMetrics(callException: CallException) {
    // The 2xxx cases cover wrong credentials and locked accounts; the 5xxx cases record which
    // sign-in method the account requires instead.
    val metric = when (callException.errorCode) {
        2000 -> MetricsEvents.makeUIAction(Action.LOGIN_ERROR_INVALID_EMAILPASSWORD)
        2001 -> MetricsEvents.makeUIAction(Action.LOGIN_ERROR_ACCOUNT_LOCKED)
        2003 -> MetricsEvents.makeUIAction(Action.LOGIN_ERROR_FINANCE_ACCOUNT_LOCKED)

        5253 -> MetricsEvents.makeUIAction(Action.LOGIN_ERROR_SSO_REQUIRED)
        5384 -> MetricsEvents.makeUIAction(Action.LOGIN_ERROR_AZURE_REQUIRED)
        5631 -> MetricsEvents.makeUIAction(Action.LOGIN_ERROR_APPLE_REQUIRED)
        5370 -> MetricsEvents.makeUIAction(Action.LOGIN_ERROR_GOOGLE_REQUIRED)
        5371 -> MetricsEvents.makeUIAction(Action.LOGIN_ERROR_EMAILPASSWORD_REQUIRED)
        else -> null
    }
    metric?.report()
}
