/*
 * Adapts a session call context for work apps calls. It uses a copy of the session HTTP client
 * without AccessApiLevelInterceptor, sends requests to the work apps URI with "api" and "rp"
 * appended, and carries the work apps token. All other properties come from the base proxy.
 */
package com.cytefen.android.model

import android.net.Uri
import com.cytefen.android.apiclientprovider.interceptors.AccessApiLevelInterceptor
import com.cytefen.android.model.remote.requests.SessionCallContext
import com.cytefen.android.model.remote.requests.WorkAppsCallContext
import okhttp3.OkHttpClient

/**
 * CallContext for WorkApps API calls.  This is a wrapper around a session [SessionCallContext] with
 * special work apps properties overridden.
 */
class WorkAppsCallContextImpl internal constructor(context: SessionCallContext, private val workAppsContextToken: String)
    : WorkAppsCallContextBase(context), WorkAppsCallContext {

    private val _httpClient: OkHttpClient
    private val proxyApiUrl: Uri


    init {
        // newBuilder copies the session client's settings, so removing the interceptor here leaves
        // the session's own client unchanged.
        val builder = super.getHttpClient().newBuilder()
        builder.interceptors().removeIf { interceptor -> interceptor is AccessApiLevelInterceptor }
        _httpClient = builder.build()
        proxyApiUrl = super.getWorkAppsUri().buildUpon().appendPath("api").appendPath("rp").build()
    }

    override fun getHttpClient(): OkHttpClient {
        return _httpClient
    }

    override fun getServerUri(): Uri {
        return proxyApiUrl
    }

    override fun getWorkAppsToken(): String? {
        return workAppsContextToken
    }
}
