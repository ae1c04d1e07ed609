/*
 * Sends work-app metric events to the backend without making callers wait. log starts
 * suspendingLog on GlobalScope, which converts the event with createApiEvent and sends it through
 * WorkAppMetricService. Any exception is reported to MetricsReporter instead of being thrown.
 * createApiEvent maps each event subtype to its matching WorkAppLogEvent factory, copying the app
 * external id and, where the event has them, its version and load time.
 */
package com.cytefen.android.activity.workapp

import com.cytefen.android.apiclientprovider.dto.WorkAppLogEvent
import com.cytefen.android.apiclientprovider.service.WorkAppMetricService
import com.cytefen.android.metrics.ListActionViewLoadEvent
import com.cytefen.android.metrics.LoadMobileUnsupportedPage
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.metrics.OpenedPreview
import com.cytefen.android.metrics.TapMobileActionViewAttachmentIcon
import com.cytefen.android.metrics.TapMobileActionViewButton
import com.cytefen.android.metrics.TapMobileActionViewCard
import com.cytefen.android.metrics.TapMobileAppSwitcherTabAppInGalleryEvent
import com.cytefen.android.metrics.TapMobileFormsPageEvent
import com.cytefen.android.metrics.TapMobileWebContentPageEvent
import com.cytefen.android.metrics.TapWorkAppInGalleryEvent
import com.cytefen.android.metrics.TapWorkAppInRecentsEvent
import com.cytefen.android.metrics.TapWorkAppTabEvent
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.metrics.WorkAppMetricReporterEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class WorkAppMetricReporterImpl constructor(
    val api: WorkAppMetricService
) : WorkAppMetricReporter {
    override fun log(event: WorkAppMetricReporterEvent) {
        // The returned Deferred is dropped, so failures show up only through the catch in
        // suspendingLog. Because it runs on GlobalScope, the send is not cancelled when the caller
        // goes away.
        GlobalScope.async {
            suspendingLog(event)
        }
    }

    suspend fun suspendingLog(event: WorkAppMetricReporterEvent) {
        // Any Exception from building or sending the event is reported here instead of leaving the
        // coroutine.
        try {
            api.log(createApiEvent(event))
        } catch (ex: Exception) {
            MetricsReporter.getInstance().reportException(ex, "exception while sending workapps log event")
        }
    }

    fun createApiEvent(event: WorkAppMetricReporterEvent): WorkAppLogEvent {
        // This when is used as an expression with no else branch, so every event subtype must be
        // listed, and a new event type needs its own branch.
        return when (event) {
            is TapWorkAppTabEvent -> {
                WorkAppLogEvent.tapWorkAppTabEvent()
            }
            is TapWorkAppInGalleryEvent -> {
                WorkAppLogEvent.tapWorkAppInGalleryEvent(event.appExternalId)
            }
            is TapWorkAppInRecentsEvent -> {
                WorkAppLogEvent.tapWorkAppInRecentsEvent(event.appExternalId)
            }
            is TapMobileAppSwitcherTabAppInGalleryEvent -> {
                WorkAppLogEvent.tapMobileAppSwitcherTabAppInGalleryEvent(event.appExternalId)
            }
            is TapMobileFormsPageEvent -> {
                // Forms, web-content and unsupported-page events pass the version through a string
                // template, so a version of 3 is sent as "3". The action-view events below pass
                // appVersion unchanged.
                WorkAppLogEvent.tapMobileFormsPageEvent(event.appExternalId, "${event.appVersion}")
            }
            is TapMobileWebContentPageEvent -> {
                WorkAppLogEvent.tapMobileWebContentPageEvent(event.appExternalId, "${event.appVersion}")
            }
            is OpenedPreview -> {
                WorkAppLogEvent.onOpenedPreview(event.appExternalId)
            }
            is LoadMobileUnsupportedPage -> {
                WorkAppLogEvent.onLoadMobileUnsupportedPage(event.appExternalId, "${event.appVersion}")
            }
            is ListActionViewLoadEvent -> {
                // This is the only event that carries a load time, which is passed on in
                // milliseconds.
                WorkAppLogEvent.onListActionViewLoaded(event.appExternalId, event.appVersion, event.loadTimeInMilliseconds)
            }
            is TapMobileActionViewCard -> {
                WorkAppLogEvent.tapMobileActionViewCard(event.appExternalId, event.appVersion)
            }
            is TapMobileActionViewAttachmentIcon -> {
                WorkAppLogEvent.tapMobileActionViewAttachmentIcon(event.appExternalId, event.appVersion)
            }
            is TapMobileActionViewButton -> {
                WorkAppLogEvent.tapMobileActionViewButton(event.appExternalId, event.appVersion)
            }
        }
    }
}
