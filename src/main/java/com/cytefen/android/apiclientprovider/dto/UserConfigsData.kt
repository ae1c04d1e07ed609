/*
 * Holds a user's configuration as a JSON-mapped value object, made of Boolean toggles, String
 * values and two Double values, each of which may be left unset.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

/**
 * Moshi's code generation builds the JSON adapter for this class at compile time. Every property
 * is nullable and defaults to null, so a response that omits any key still parses, and the omitted
 * property reads as null. Null means the value was never sent, which is not the same as false or
 * an empty string, so callers must choose their own fallback. An explicit JSON null also gives
 * null, and the default Moshi adapter skips JSON keys that match no property.
 */
@JsonClass(generateAdapter = true)
data class UserConfigsData(
    val reminderPushNotificationEnabled: Boolean? = null,
    val sharingPushNotificationEnabled: Boolean? = null,
    val conversationsSubscriptionPushNotificationEnabled: Boolean? = null,
    val sheetPushNotificationEnabled: Boolean? = null,
    val updateRequestPushNotificationEnabled: Boolean? = null,
    val mobileWorkappsListViewEnabled: Boolean? = null,
    val joinOrLicenseRequestPushNotificationEnabled: Boolean? = null,
    val notifyOfOwnChanges: Boolean? = null,
    val onboardingExperienceEnabled: Boolean? = null,
    val mobileOfflineFormsEnabled: Boolean? = null,
    val mobileOfflineDashboardsEnabled: Boolean? = null,
    val adminsHaveOwnerPermissions: Boolean? = null,
    val mobileUnreadConversationsEnabledVersion: String? = null,
    val workAppsEnabledVersion: String? = null,
    val asyncFormsEnabledVersion: String? = null,
    val mobileCommenterEnabledVersion: String? = null,
    val mobileFormValidationEnabledVersion: String? = null,
    val mobileOfflineFormsEnabledVersion: String? = null,
    val mobileOfflineDashboardsEnabledVersion: String? = null,
    val mobilePushNotificationReplyEnabledVersion: String? = null,
    val mobileWorkappsListViewEnabledVersion: String? = null,
    val mobileWorkappsAtMentionEnabledVersion: String? = null,
    val mobileConversationAttachmentEnabledVersion: String? = null,
    val mobileConversationThreadBadgingEnabledVersion: String? = null,
    val mobileAsyncAttachmentsEnabledVersion: String? = null,
    val mobileKMMSheetEngineEnabledVersion: String? = null,
    val mobilePortfolioWorkAppsEnabledVersion: String? = null,
    val mobileKMMSheetEngineEnabledViews: String? = null,
    val mobileFormDraftEnabledVersion: String? = null,
    val mobileContinuousSaveEnabledVersion: String? = null,
    val defaultSheetViewTablet: Double? = null,
    val defaultSheetViewPhone: Double? = null,
    val baselinesEnabledVersion: String? = null,
    val eaCommenterPermissionEnabled: Boolean? = null,
    val reportGroupingEnabledVersion: String? = null,
    val mobileAppDeprecationRules: String? = null,
    val defaultDashboardLayoutsForPhone: String? = null,
    val defaultDashboardLayoutsForTablet: String? = null,
    val mobileSilverKingEnabled: Boolean? = null,
    val commentPushNotificationEnabled: Boolean? = null
)
