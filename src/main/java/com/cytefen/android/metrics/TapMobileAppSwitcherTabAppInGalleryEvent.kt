/*
 * Event whose single app id is assigned after construction, not passed in.
 */
package com.cytefen.android.metrics

class TapMobileAppSwitcherTabAppInGalleryEvent : WorkAppMetricReporterEvent() {
    /**
     * Must be assigned before any read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var appExternalId: String
}
