/*
 * Event carrying only an app id, supplied when it is constructed.
 */
package com.cytefen.android.metrics

class OpenedPreview(
    val appExternalId: String
) : WorkAppMetricReporterEvent()
