/*
 * Load-time event whose fields are set after construction rather than passed in.
 */
package com.cytefen.android.metrics

class ListActionViewLoadEvent : WorkAppMetricReporterEvent() {
    /**
     * Reading this before assigning it throws UninitializedPropertyAccessException.
     */
    lateinit var appExternalId: String
    var appVersion: Int = 0
    var loadTimeInMilliseconds: Long = 0
}
