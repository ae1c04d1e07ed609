/*
 * Forwards every SessionCallContext getter to the context given at construction, so a subclass can
 * override only the properties it needs and take the rest from the wrapped session. Each getter
 * reads the delegate on every call, and nothing is cached here, so later changes in the delegate's
 * values show through.
 */
package com.cytefen.android.model

import android.content.Context
import android.net.Uri
import com.cytefen.android.model.remote.requests.SessionCallContext
import okhttp3.OkHttpClient

/**
 * Proxy implementation class for [SessionCallContext].  This allows other classes to delegate
 * default [SessionCallContext] implementations to another [SessionCallContext] instance while
 * allowing for overriding specific properties in the derived class.
 */
open class WorkAppsCallContextBase internal constructor(context: SessionCallContext) : SessionCallContext {
    /**
     * The wrapped context; it is private, so subclasses reach it only through the super getters.
     */
    private val delegate: SessionCallContext = context

    override fun getContext(): Context {
        return delegate.context
    }

    override fun getToken(): String? {
        return delegate.token
    }

    override fun getServerUri(): Uri {
        return delegate.serverUri
    }

    override fun getMockServerRedirectUri(): Uri? {
        return delegate.mockServerRedirectUri
    }

    override fun getAppUri(): Uri {
        return delegate.appUri
    }

    override fun getWebUri(): Uri {
        return delegate.webUri
    }

    override fun getWorkAppsUri(): Uri {
        return delegate.workAppsUri
    }

    override fun getCollaborationUri(): Uri {
        return delegate.collaborationUri
    }

    override fun getUserAgent(): String {
        return delegate.userAgent
    }

    /**
     * WorkAppsCallContextImpl overrides this getter and getServerUri, so its init block reads
     * these base versions through super.
     */
    override fun getHttpClient(): OkHttpClient {
        return delegate.httpClient
    }

    override fun getHttpClientPostFile(): OkHttpClient {
        return delegate.httpClientPostFile
    }
}
