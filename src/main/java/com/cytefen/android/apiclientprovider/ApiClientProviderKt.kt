/*
 * Request helpers for the provider. They add the bearer token only for the delegate's own hosts,
 * add the work app context header, detect the token error in a 401 body and normalise base URLs.
 */
@file:JvmName("ApiClientProviderKt")

package com.cytefen.android.apiclientprovider

import com.cytefen.android.framework.network.ErrorResponse
import com.cytefen.android.logger.Logger
import com.squareup.moshi.JsonAdapter

import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response

internal fun Request.withAuthHeader(delegate: ApiClientDelegate): Request {
    val builder = newBuilder()
    // The token goes only to hosts matching the three delegate URIs, and a null token leaves the
    // request without an Authorization header.
    if (shouldReceiveToken(this.url, delegate)) {
        delegate.token?.let { token ->
            builder.header("Authorization", "Bearer $token")
        }
    } else {
        Logger.d("Not sending token to uri ${this.url}")
    }
    return builder.build()
}

internal fun Request.withWorkAppContextHeader(workAppToken: String): Request =
    newBuilder().header("x-smar-as-ctxt", workAppToken).build()

internal fun isExpiredToken(response: Response): Boolean =
    runCatching {
        val adapter: JsonAdapter<ErrorResponse> = newMoshi().adapter(ErrorResponse::class.java)
        // peekBody copies up to 102400 bytes without consuming the body, so the caller can still
        // read it.
        adapter.fromJson(response.peekBody(100 * 1024).string())?.let {
            it.errorCode == 1003
        }
    }.onFailure {
        Logger.w(it, "Failed checking error response")
    }.getOrDefault(false) ?: false

private fun shouldReceiveToken(url: HttpUrl, delegate: ApiClientDelegate): Boolean {
    // Compares hosts only, so scheme and port play no part.
    return listOf(
        delegate.serverUri.host,
        delegate.workAppsUri.host,
        delegate.webUri.host
    ).contains(url.host)
}

internal fun withTrailingSlash(url: String): String {
    // Retrofit rejects base URLs without a trailing slash. For example, x becomes x/, while x/ is
    // left unchanged.
    return if (url.endsWith('/')) url else "$url/"
}
