/*
 * Merges a partial SettingsData update into a ProfileData and returns a new copy. Each non-null
 * setting replaces the matching profile value, and each null one keeps the current value.
 */
package com.cytefen.android.apiclientprovider.dto

internal fun ProfileData.copyWithNewSettings(newSettings: SettingsData): ProfileData {
    // userFlags and userConfigs are copied only when the profile already has them. A null one
    // stays null even if the settings carry values, and a null newSettings.userConfigs leaves
    // every config flag unchanged. For example, firstName "Ann" with lastName null gives the new
    // first name and keeps the old last name. Only null falls back, so acceptLicense false
    // overrides a stored true.
    return copy(
        firstName = newSettings.firstName ?: this.firstName,
        lastName = newSettings.lastName ?: this.lastName,
        userFlags = this.userFlags?.copy(
            licenseAccepted = newSettings.acceptLicense ?: this.userFlags.licenseAccepted
        ),
        userConfigs = this.userConfigs?.copy(
            reminderPushNotificationEnabled = newSettings.userConfigs?.reminderPushNotificationEnabled
                    ?: this.userConfigs.reminderPushNotificationEnabled,
            sharingPushNotificationEnabled = newSettings.userConfigs?.sharingPushNotificationEnabled
                    ?: this.userConfigs.sharingPushNotificationEnabled,
            conversationsSubscriptionPushNotificationEnabled = newSettings.userConfigs?.conversationsSubscriptionPushNotificationEnabled
                    ?: this.userConfigs.conversationsSubscriptionPushNotificationEnabled,
            commentPushNotificationEnabled = newSettings.userConfigs?.commentPushNotificationEnabled
                    ?: this.userConfigs.commentPushNotificationEnabled,
            sheetPushNotificationEnabled = newSettings.userConfigs?.sheetPushNotificationEnabled
                    ?: this.userConfigs.sheetPushNotificationEnabled,
            updateRequestPushNotificationEnabled = newSettings.userConfigs?.updateRequestPushNotificationEnabled
                    ?: this.userConfigs.updateRequestPushNotificationEnabled,
            joinOrLicenseRequestPushNotificationEnabled = newSettings.userConfigs?.joinOrLicenseRequestPushNotificationEnabled
                    ?: this.userConfigs.joinOrLicenseRequestPushNotificationEnabled,
            notifyOfOwnChanges = newSettings.userConfigs?.notifyOfOwnChanges
                    ?: this.userConfigs.notifyOfOwnChanges

        )
    )
}
