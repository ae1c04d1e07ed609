package com.cytefen.android.activity.base

import com.cytefen.android.framework.network.CallException

/**
 * Delegate for handling network errors encountered by the underlying MVC.
 */
interface ErrorHandlerDelegate {
    /**
     * User account was locked.
     */
    fun onAccountLocked(callException: CallException)

    /**
     * Server returned authorization error.
     */
    fun onServerUnauthorized(callException: CallException)

    /**
     * Error returned by server to indicate the user needs to see the welcome screen to setup their
     * account.
     */
    fun onWelcomeScreenNeeded(): Boolean

    /**
     * Object requested by server reported to be not found.
     */
    fun onObjectNotFound(): Boolean
}
