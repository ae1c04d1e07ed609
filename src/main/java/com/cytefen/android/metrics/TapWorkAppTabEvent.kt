/*
 * Data-free event declared as an object, so one shared instance exists.
 */
package com.cytefen.android.metrics

object TapWorkAppTabEvent : WorkAppMetricReporterEvent()
