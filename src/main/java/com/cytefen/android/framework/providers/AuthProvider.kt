package com.cytefen.android.framework.providers

import android.app.Activity
import com.cytefen.android.crypto.Encryptor
import retrofit2.Retrofit

/**
 * Retrofit clients and other network essentials for the framework package.
 */
interface AuthProvider {
    /** The email of the current user, if any. */
    val currentUserEmail: String?

    /**
     * A Retrofit client for calls that don't require an access token.
     */
    val unauthenticatedRetrofit: Retrofit?

    /**
     * A Retrofit client authorized with the current access token.
     *
     * @param retryOnFailure - If true, attempts to recover from the current access token being stale by refreshing it.
     * @param currentToken   - Token that should be used if present; otherwise the stored token is used.
     */
     fun getRetrofitForCurrentToken(
        retryOnFailure: Boolean = true,
        currentToken: String? = null
    ): Retrofit?

    /**
     * A Retrofit client for the Work Apps API, authorized with [workAppToken].
     */
     fun getWorkAppsRetrofit(workAppToken: String): Retrofit?
    /**
     * Logs the current user out.
     *
     * @param activity            Used for certain cleanup operations.
     * @param eraseAccount        Whether the account should be removed entirely (as opposed to merely logged out).
     * @param tokenInvalid        The user's token is already invalid and they must be logged out.
     * @param isSsoMfa            True if this is a logout as a result of a failed SSO MFA authorization.
     */
     fun initiateLogout(
        activity: Activity,
        eraseAccount: Boolean,
        tokenInvalid: Boolean,
        isSsoMfa: Boolean = false
    )

    /**
     * Encrypt and decrypt structs
     */
    val encryptor: Encryptor
}
