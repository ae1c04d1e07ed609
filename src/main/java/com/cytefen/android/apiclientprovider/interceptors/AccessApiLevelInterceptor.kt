package com.cytefen.android.apiclientprovider.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The interceptor of the base API client that the clients built from it keep
 * (ApiClientProvider.newHttpClientBuilder) and that work-app clients drop. It marks a client as
 * one that talks to the main API; the requests pass through it unchanged, since no caller and no
 * endpoint names an API level header of its own.
 */
class AccessApiLevelInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
