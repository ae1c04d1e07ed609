/*
 * Call context for list action view requests: it reuses WorkAppsCallContextBase for the session
 * context and supplies the page's work-apps token and an API server URI.
 */
package com.cytefen.android.model

import android.net.Uri

import com.cytefen.android.model.remote.requests.SessionCallContext
import com.cytefen.android.model.remote.requests.WorkAppsCallContext

class ListActionViewWorkAppsCallContextImpl(
    context: SessionCallContext,
    private val workAppsContextToken: String
) : WorkAppsCallContext, WorkAppsCallContextBase(context) {

    /**
     * Built once from the base workAppsUri, with "api" appended as the final path segment.
     */
    private val apiUri: Uri = workAppsUri.buildUpon().appendPath("api").build()

    override fun getServerUri(): Uri = apiUri

    override fun getWorkAppsToken(): String = workAppsContextToken

}
