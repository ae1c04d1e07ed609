/*
 * Supplies dashboard code with app-wide values and a way to open embedded HTML. The user-agent
 * suffix and app URI are read from the AppController singleton on every call. The HTML launch asks
 * the session intent provider for an intent and starts it from the context given at construction.
 */
package com.cytefen.android.activity.dashboard

import android.content.Context
import android.net.Uri

import com.cytefen.android.AppController
import com.cytefen.android.dashboards.DashboardActivityProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.metrics.MetricsScreen

class DashboardActivityProviderImpl(
    private val context: Context,
    private val sessionIntentProvider: SessionIntentProvider
) : DashboardActivityProvider {
    override fun getUserAgentSuffix(): String {
        return AppController.getInstance().userAgentSuffix
    }

    override fun getAppUri(): Uri {
        return AppController.getInstance().appUrl
    }

    override fun startIntentForEmbeddedHtmlWebDoc(
        embeddedHtml: String,
        title: String?,
        zoomEnabled: Boolean,
        openLinksWithIntent: Boolean,
        metricsScreen: MetricsScreen?
    ) {
        // A null title is passed on as an empty string before the intent is built.
        val startIntent = sessionIntentProvider.getStartIntentForEmbeddedHtml(
            context, embeddedHtml, title.orEmpty(), zoomEnabled, openLinksWithIntent, metricsScreen
        )
        context.startActivity(startIntent)
    }
}
