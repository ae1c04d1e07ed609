/*
 * Immutable event with app id and version supplied to its constructor.
 */
package com.cytefen.android.metrics

class TapMobileWebContentPageEvent(
    val appExternalId: String,
    val appVersion: Int
) : WorkAppMetricReporterEvent()
