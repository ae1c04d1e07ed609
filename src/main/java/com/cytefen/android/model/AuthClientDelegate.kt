/*
 * Serves API client settings straight from a CallContext and a fixed token; refreshTokens and
 * shouldRefreshTokensPreemptively both return false, so the token never changes.
 */
package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.ApiClientDelegate
import com.cytefen.android.model.remote.requests.CallContext

import java.net.URI

import okhttp3.OkHttpClient

/**
 * [ApiClientDelegate] that works from a [CallContext] and an optional token, without a complete [Session] object.
 */
class AuthClientDelegate(@JvmField val _callContext: CallContext, @JvmField val _token: String? = null) : ApiClientDelegate {
    override fun refreshTokens() = false

    override fun shouldRefreshTokensPreemptively() = false

    override val userAgentString: String get() = _callContext.userAgent

    override val token: String? get() = _token

    /**
     * Each access builds a new java.net.URI from the context value's string form; a malformed
     * string makes URI.create throw IllegalArgumentException.
     */
    override val serverUri: URI get() = URI.create(_callContext.serverUri.toString())

    override val webUri: URI get() = URI.create(_callContext.webUri.toString())

    override val httpClient: OkHttpClient get() = _callContext.httpClient

    override val workAppsUri: URI get() = URI.create(_callContext.workAppsUri.toString())
}
