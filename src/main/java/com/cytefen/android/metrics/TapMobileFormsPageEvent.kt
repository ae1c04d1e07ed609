/*
 * Event recording an app id and version, both fixed when constructed.
 */
package com.cytefen.android.metrics

class TapMobileFormsPageEvent(
    val appExternalId: String,
    val appVersion: Int
) : WorkAppMetricReporterEvent()
