/*
 * Event holding an app id and version, both read-only after construction.
 */
package com.cytefen.android.metrics

class TapMobileActionViewButton(
    val appExternalId: String,
    val appVersion: Int
) : WorkAppMetricReporterEvent()
