package com.cytefen.android.framework.providers

import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.MetricsEvent
import com.cytefen.android.metrics.MetricsScreen

interface MetricsProvider {
    /** Reports a custom event. */
    fun reportEvent(event: MetricsEvent)

    /** Reports a screen view. */
    fun reportScreen(screen: MetricsScreen)

    /** Reports an event directly to Apptentive. */
    fun reportApptentiveEvent(event: ApptentiveEngagement)

    /**
     * Reports a throwable without crashing. The message is built from format and args, and format
     * may be null.
     */
    fun reportNonFatal(throwable: Throwable, format: String?, vararg args: Any?)

    /**
     * Properties are sent to Amplitude keyed by name.
     */
    fun setAmplitudeUserProperties(properties: Map<String, Any>)

    fun uploadApptentiveEvents()
}
