/*
 * Single-field event holding an app id, fixed at construction time.
 */
package com.cytefen.android.metrics

class TapWorkAppInRecentsEvent(val appExternalId: String) : WorkAppMetricReporterEvent()
