/*
 * Forwards each metrics call to the shared MetricsReporter singleton. The instance is fetched on
 * every call rather than held, so this provider keeps no state of its own.
 */
package com.cytefen.android.providers

import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.MetricsEvent
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.metrics.MetricsScreen

class MetricsProviderImpl : MetricsProvider {
    override fun reportApptentiveEvent(event: ApptentiveEngagement) {
        MetricsReporter.getInstance().reportApptentiveEvent(event)
    }

    override fun reportEvent(event: MetricsEvent) {
        MetricsReporter.getInstance().reportEvent(event)
    }

    /**
     * The spread operator passes the format arguments on as separate varargs rather than as one
     * array argument.
     */
    override fun reportNonFatal(throwable: Throwable, format: String?, vararg args: Any?) {
        MetricsReporter.getInstance().reportException(throwable, format, *args)
    }

    override fun reportScreen(screen: MetricsScreen) {
        MetricsReporter.getInstance().reportScreen(screen)
    }

    /**
     * Uploading Apptentive events is done by the reporter's reportEngagements.
     */
    override fun uploadApptentiveEvents() {
        MetricsReporter.getInstance().reportEngagements()
    }

    override fun setAmplitudeUserProperties(map: Map<String, Any>) {
        MetricsReporter.getInstance().setAmplitudeUserProperties(map)
    }
}
