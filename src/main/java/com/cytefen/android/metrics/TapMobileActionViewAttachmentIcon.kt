/*
 * Immutable event pairing an app id with an integer app version.
 */
package com.cytefen.android.metrics

class TapMobileActionViewAttachmentIcon(
    val appExternalId: String,
    val appVersion: Int
) : WorkAppMetricReporterEvent()
