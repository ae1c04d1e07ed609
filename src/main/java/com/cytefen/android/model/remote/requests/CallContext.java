package com.cytefen.android.model.remote.requests;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import okhttp3.OkHttpClient;

/**
 * Provides access to settings necessary to remote an API request.
 */
public interface CallContext {
    /**
     * @return app URI
     */
    Uri getAppUri();

    Uri getCollaborationUri();

    /**
     * Android context for the session.
     */
    Context getContext();

    /**
     * Client for ordinary requests. File uploads use getHttpClientPostFile instead.
     */
    OkHttpClient getHttpClient();

    /**
     * @return a client to use for posting files
     */
    OkHttpClient getHttpClientPostFile();

    /**
     * @return server URI
     */
    Uri getServerUri();

    /**
     * @return user-agent string
     */
    String getUserAgent();

    /**
     * @return web URI
     */
    Uri getWebUri();

    /**
     * @return work-apps URI
     */
    Uri getWorkAppsUri();

    @Nullable
    Uri getMockServerRedirectUri();
}
