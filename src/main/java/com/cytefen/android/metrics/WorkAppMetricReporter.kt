/*
 * Contract for sinks that accept any event subclass from this package.
 */
package com.cytefen.android.metrics

interface WorkAppMetricReporter {
    fun log(event: WorkAppMetricReporterEvent)
}
