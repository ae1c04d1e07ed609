/*
 * Read-only app id and version event, set once through the constructor.
 */
package com.cytefen.android.metrics

class TapMobileActionViewCard(
    val appExternalId: String,
    val appVersion: Int
) : WorkAppMetricReporterEvent()
