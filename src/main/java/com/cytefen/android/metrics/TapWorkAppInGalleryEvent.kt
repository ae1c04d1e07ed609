/*
 * Event carrying just an app id, which is read-only once constructed.
 */
package com.cytefen.android.metrics

class TapWorkAppInGalleryEvent(val appExternalId: String) : WorkAppMetricReporterEvent()
