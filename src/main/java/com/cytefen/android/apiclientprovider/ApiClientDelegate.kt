/*
 * Supplies the base HTTP client, host URIs, bearer token, user agent and token refresh hooks that
 * the provider builds its clients from.
 */
package com.cytefen.android.apiclientprovider

import java.net.URI

import okhttp3.OkHttpClient

interface ApiClientDelegate {

    val httpClient: OkHttpClient

    val serverUri: URI

    val workAppsUri: URI

    val token: String?

    val userAgentString: String

    val webUri: URI

    fun shouldRefreshTokensPreemptively(): Boolean

    fun refreshTokens(): Boolean
}
