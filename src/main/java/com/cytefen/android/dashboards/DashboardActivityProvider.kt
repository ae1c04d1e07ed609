package com.cytefen.android.dashboards

import android.net.Uri
import com.cytefen.android.metrics.MetricsScreen

/**
 * Application-level services needed by dashboard components.
 */
interface DashboardActivityProvider {
    /**
     * A fun interface, so callers can pass a lambda as the factory; createDashboardProvider is its
     * only method and returns the provider that dashboard components use.
     */
    fun interface Factory {
        fun createDashboardProvider(): DashboardActivityProvider
    }

    /**
     * Attempts to start an intent for an embedded html web doc
     *
     * @param embeddedHtml string containing html
     * @param title the title for the new activity
     * @param zoomEnabled whether zoom is enabled or not
     * @param openLinksWithIntent whether links should open new intents
     * @param metricsScreen MetricsScreen enum representing the current screen used for instrumentation
     */
    fun startIntentForEmbeddedHtmlWebDoc(embeddedHtml: String, title: String?, zoomEnabled: Boolean, openLinksWithIntent: Boolean, metricsScreen: MetricsScreen?)

    fun getAppUri(): Uri
    fun getUserAgentSuffix(): String
}
