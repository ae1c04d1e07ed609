/*
 * Builds records of client-side work app interactions for logging, serialized through a
 * Moshi-generated adapter. Callers get an instance from a companion factory, which fixes the event
 * name and fills in only the optional fields that event uses, while the rest keep their null
 * defaults. The appVersion field is typed Any? so that some factories store a String version and
 * others an Int.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

/**
 * Client side work app event to be logged.
 */
@JsonClass(generateAdapter = true)
class WorkAppLogEvent(
    val eventName: String,
    val appExternalId: String? = null,
    val appVersion: Any? = null,
    val durationMs: Long? = null
) {
    /**
     * Each factory hard-codes one event name, so callers choose the event by method rather than
     * passing a string.
     */
    companion object {
        /**
         * Carries only the name, so appExternalId, appVersion and durationMs stay null.
         */
        fun tapWorkAppTabEvent() = WorkAppLogEvent(eventName = "tapMobileWorkAppsTab")
        fun tapWorkAppInGalleryEvent(appExternalId: String): WorkAppLogEvent {
            return WorkAppLogEvent(eventName = "tapMobileWorkAppInGallery", appExternalId = appExternalId)
        }
        fun tapWorkAppInRecentsEvent(appExternalId: String): WorkAppLogEvent {
            return WorkAppLogEvent(eventName = "tapMobileWorkAppsInRecents", appExternalId = appExternalId)
        }
        fun onOpenedPreview(appExternalId: String): WorkAppLogEvent {
            return WorkAppLogEvent(eventName = "openMobilePreview", appExternalId = appExternalId)
        }
        fun tapMobileAppSwitcherTabAppInGalleryEvent(appExternalId: String): WorkAppLogEvent {
            return WorkAppLogEvent(eventName = "tapMobileAppSwitcherTabAppInGallery", appExternalId = appExternalId)
        }
        /**
         * Forms, web content and unsupported-page events take the version as a String.
         */
        fun tapMobileFormsPageEvent(appExternalId: String, appVersion: String): WorkAppLogEvent {
            return WorkAppLogEvent(eventName = "tapMobileFormsPage", appExternalId = appExternalId, appVersion = appVersion)
        }
        fun tapMobileWebContentPageEvent(appExternalId: String, appVersion: String): WorkAppLogEvent {
            return WorkAppLogEvent(
                eventName = "tapMobileWebContentPage", appExternalId = appExternalId, appVersion = appVersion
            )
        }
        fun onLoadMobileUnsupportedPage(appExternalId: String, appVersion: String): WorkAppLogEvent {
            return WorkAppLogEvent(
                eventName = "loadMobileUnsupportedPage", appExternalId = appExternalId, appVersion = appVersion
            )
        }

        /**
         * The only factory here that sets durationMs: for example, onListActionViewLoaded("a", 3,
         * 250) yields eventName loadMobileActionView, appVersion 3 and durationMs 250.
         */
        fun onListActionViewLoaded(appExternalId: String, appVersion: Int, loadTimeInMilliseconds: Long): WorkAppLogEvent {
            return WorkAppLogEvent(
                eventName = "loadMobileActionView",
                appExternalId = appExternalId,
                appVersion = appVersion,
                durationMs = loadTimeInMilliseconds
            )
        }

        /**
         * Action view events take the version as an Int and store it in the same Any? field that
         * holds the String versions.
         */
        fun tapMobileActionViewButton(appExternalId: String, appVersion: Int): WorkAppLogEvent {
            return WorkAppLogEvent(
                eventName = "tapMobileActionViewButton", appExternalId = appExternalId, appVersion = appVersion
            )
        }

        fun tapMobileActionViewCard(appExternalId: String, appVersion: Int): WorkAppLogEvent {
            return WorkAppLogEvent(
                eventName = "tapMobileActionViewCard", appExternalId = appExternalId, appVersion = appVersion
            )
        }
        fun tapMobileActionViewAttachmentIcon(appExternalId: String, appVersion: Int): WorkAppLogEvent {
            return WorkAppLogEvent(
                eventName = "tapMobileActionViewAttachmentIcon", appExternalId = appExternalId, appVersion = appVersion
            )
        }
    }
}
