package com.cytefen.android.metrics

/**
 * This class represents all the events associated with app metrics.
 */
sealed class WorkAppMetricReporterEvent
