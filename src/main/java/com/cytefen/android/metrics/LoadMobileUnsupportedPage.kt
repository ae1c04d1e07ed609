/*
 * Immutable event holding an app id and version fixed at construction.
 */
package com.cytefen.android.metrics

class LoadMobileUnsupportedPage(
    val appExternalId: String,
    val appVersion: Int
) : WorkAppMetricReporterEvent()
