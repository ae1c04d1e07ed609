package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.ApiClientDelegate
import com.cytefen.android.model.remote.requests.CallContext

import java.net.URI

import okhttp3.OkHttpClient

/**
 * [ApiClientDelegate] that works from a [CallContext] and an optional token, without a complete [Session] object.
 */
class AuthClientDelegate(@JvmField val _callContext: CallContext, @JvmField val _token: String? = null) : ApiClientDelegate {
    /**
     * Returning false means an expired token is never renewed through this delegate.
     */
    override fun refreshTokens() = false

    override fun shouldRefreshTokensPreemptively() = false

    override fun getUserAgentString(): String = _callContext.userAgent

    /**
     * Null when the delegate was built without a token.
     */
    override fun getToken(): String? = _token

    /**
     * Re-parsed from its string form, so URI.create throws IllegalArgumentException if that string
     * is not a valid URI.
     */
    override fun getServerUri(): URI = URI.create(_callContext.serverUri.toString())

    override fun getWebUri(): URI = URI.create(_callContext.webUri.toString())

    override fun getHttpClient(): OkHttpClient = _callContext.httpClient

    override fun getWorkAppsUri(): URI = URI.create(_callContext.workAppsUri.toString())
}
