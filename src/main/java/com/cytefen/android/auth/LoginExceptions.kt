/*
 * Turns a failed call's Cytefen error code into one of several shared login exception instances,
 * returning null when the call carries no such error or an unmapped code.
 */
package com.cytefen.android.auth

import com.cytefen.android.framework.network.CallException

/**
 * Each instance is built by lazy on its first match and then returned for every later match, so
 * repeated lookups give the identical object and its stack trace is the one from that first
 * creation.
 */
private val _emailPasswordRequired by lazy { EmailPasswordAuthRequiredException() }
private val _googleAuthRequired by lazy { GoogleAuthRequiredException() }
private val _azureAuthRequired by lazy { Office365AuthRequiredException() }
private val _appleAuthRequired by lazy { AppleAuthRequiredException() }
private val _ssoAuthRequired by lazy { SingleSignOnRequiredException() }
private val _invalidEmailPassword by lazy { InvalidEmailPasswordException() }
private val _accountLocked by lazy { AccountLockedException() }
private val _financeAccountLocked by lazy { FinanceAccountLockedException() }

/**
 * For example, a CallException with a Cytefen error and errorCode 5384 yields the shared
 * Office365AuthRequiredException, while errorCode 2002 yields null.
 */
fun CallException.getLoginException(): Exception? {
    // Null when there is no Cytefen error, and for any code not listed.
    if (!this.hasCytefenError()) {
        return null
    }
    // Maps Cytefen server error codes to login-specific exceptions
    return when (this.errorCode) {
        2000 -> _invalidEmailPassword
        2001 -> _accountLocked
        2003 -> _financeAccountLocked
        5371 -> _emailPasswordRequired
        5370 -> _googleAuthRequired
        5384 -> _azureAuthRequired
        5631 -> _appleAuthRequired
        5253 -> _ssoAuthRequired

        else -> null
    }
}
