package com.cytefen.android.repositories.accountinfo

import android.accounts.Account
import android.os.Build
import com.cytefen.android.apiclientprovider.dto.AuthData
import com.cytefen.android.apiclientprovider.dto.AuthParams
import com.cytefen.android.apiclientprovider.dto.Organization
import com.cytefen.android.apiclientprovider.dto.ProductCode
import com.cytefen.android.apiclientprovider.dto.ProfileData
import com.cytefen.android.apiclientprovider.dto.SettingsData
import com.cytefen.android.apiclientprovider.dto.UserConfigsData
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.framework.model.ProfileImage
import com.cytefen.android.metrics.Label
import com.cytefen.android.model.AccountInfo
import java.io.IOException
import java.util.Locale

@Suppress("TooManyFunctions")
interface AccountInfoRepository {
    /**
     * The email address representing the current user
     */
    fun getCurrentEmail(): String?

    /**
     * Updates the email address representing the current user
     */
    fun updateCurrentEmail(email: String)

    /**
     * Returns the user id of the current user.
     */
    fun getCurrentUserId(): Long?

    /**
     * Returns the user id of the current user or the user with the given [accountName].
     */
    fun getUserId(accountName: String? = getCurrentEmail()): Long?

    /**
     * Updates the current user id
     */
    fun updateCurrentUserId(userId: Long)

    /**
     * The email address of the current user or the user with the given [accountName].
     */
    fun getEmail(accountName: String? = getCurrentEmail()): String?

    /**
     * Get the account info for the user specified by [accountName].
     */
    fun getAccountInfo(accountName: String?): AccountInfo?

    /**
     * Get the account info for a specified account.
     */
    fun getAccountInfoForAccount(account: Account): AccountInfo?

    /**
     * The first name of the current user or the user with the given [accountName].
     */
    fun getFirstName(accountName: String? = getCurrentEmail()): String?

    /**
     * The last name of the current user or the user with the given [accountName].
     */
    fun getLastName(accountName: String? = getCurrentEmail()): String?

    /**
     * The preferred locale of the current user or the user with the given [accountName].
     */
    fun getLocale(accountName: String? = getCurrentEmail()): Locale?

    /**
     * Get the user's image.
     */
    fun getProfileImage(accountName: String? = getCurrentEmail()): ProfileImage?

    /**
     * Returns whether or not the user has a password set.
     */
    fun isPasswordSet(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Get the user product plan code
     */
    fun getProductCode(accountName: String? = getCurrentEmail()): ProductCode?

    /**
     * Retrieves user configuration settings
     */
    fun getUserConfigsData(accountName: String?): UserConfigsData?

    /**
     * Retrieves fresh profile data from the repository. Subsequent calls to [getProfileData] will return cached data
     * from the repository.
     */
    suspend fun refreshProfileData(accountName: String? = getCurrentEmail())

    /**
     * Retrieves the profile data. If [refreshProfileData()] has not been called yet, it will attempt to read data from
     * a previously-saved account if available.
     */
    fun getProfileData(accountName: String? = getCurrentEmail()): ProfileData?

    /**
     * Gets all discoverable organizations for the currently authenticated user
     */
    fun getDiscoverableOrganizations(accountName: String? = getCurrentEmail()): List<Organization>?

    /**
     * Returns the set of alternate email addresses associated with the user represented by [accountName].
     *
     * @param accountName the name of the email address
     */
    fun getAltEmails(accountName: String?): Array<String?>?

    /**
     * Updates the Users name.
     *
     * @param firstName The Users new first name
     * @param lastName The Users new last Name
     */
    suspend fun setName(firstName: String?, lastName: String?, accountName: String? = getCurrentEmail())

    /**
     * Updates the user settings.
     *
     * @param settingsData The new settings
     */
    suspend fun setSettings(settingsData: SettingsData, accountName: String? = getCurrentEmail())

    /**
     * Sets the Push Notifications settings.
     */
    @Suppress("LongParameterList")
    suspend fun setPushNotificationsEnabled(
        sheetEnabled: Boolean,
        sharingEnabled: Boolean,
        updateRequestEnabled: Boolean,
        conversationSubscriptionEnabled: Boolean,
        licenseRequestEnabled: Boolean?
    )

    /**
     * Returns the list of server roles for the user represented by [accountName].
     */
    fun getActiveUserRoles(accountName: String? = getCurrentEmail()): Set<String>

    /**
     * Returns whether or not the user is a licensed user based on roles set in the profile data.
     */
    fun isLicensedUser(accountName: String?): Boolean

    /**
     * Hits the API to authenticate with the given [authParams].
     *
     * @param locale the locale of the app
     * @param authParams the fields used for auth
     * @param accountName the username to authenticate with
     */
    suspend fun authenticate(locale: String, authParams: AuthParams, saveAuthData: Boolean, accountName: String?): AuthData?

    /**
     * Returns whether or not a user is stale
     */
    suspend fun isStale(): Boolean

    /**
     * Refresh the user's access token using the given [refreshToken]. On a success, updates the stored access token in
     * the [accountName] account.
     *
     * @param refreshToken the refresh token
     * @param accountName the email address of the account whose token to refresh
     * @return the new auth data, including the new access token, otherwise null
     */
    suspend fun refreshTokens(locale: String = Locale.getDefault().toString(), migrate: Boolean = false, refreshToken: String, grantType: String = "refresh_token", clientId: String = "2", deviceModel: String = Build.MODEL, saveAuthData: Boolean = true, accountName: String? = getCurrentEmail()): AuthData?

    /**
     * Synchronously makes request to invalidate the [bearerToken] through the token endpoint.
     *
     * @param bearerToken Authentication token passed into the endpoint through the Authorization header bearer
     * @param originOfRevocationMetricsLabel The label to use during token revocation analytics tracking to differentiate where the revocation request originated from
     */
    @Throws(IOException::class, InterruptedException::class)
    fun revokeToken(bearerToken: String, originOfRevocationMetricsLabel: Label)

    /**
     * Returns whether or not this account has completed a welcome wizard flow
     * and therefore requires an acceptance agreement.
     */
    fun customWelcomeRequiresAcceptance(accountName: String?): Boolean

    /**
     * Returns whether or not the license has been accepted for the given [accountName].
     */
    fun isLicenseAccepted(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Return the custom welcome content to display to the user
     */
    fun getCustomWelcomeURL(accountName: String?): String?

    /**
     * Return true if the user should see the full onboarding flow, false if the
     * user has simply undergone an identity change without a full app sign up.
     */
    fun shouldShowOnboarding(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Returns whether or not the user needs to see the welcome screen.
     */
    fun doesUserNeedToSeeWelcomeScreen(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Returns whether or not account discovery should be shown for this account.
     */
    fun shouldShowAccountDiscovery(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Returns the auth data for the user represented by [accountName].
     */
    fun getAuthData(accountName: String? = getCurrentEmail()): AuthData?

    /**
     * Updates the stored auth data for the given [accountName].
     */
    suspend fun updateAuthData(accountName: String?, data: AuthData)

    /**
     * Returns the access token for the user represented by [accountName].
     */
    fun getAccessToken(accountName: String? = getCurrentEmail()): String?

    /**
     * Gets the Sharing Push Notification Enabled flag for the given [accountName].
     */
    fun getSharingPushNotificationEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Gets the Sheet Push Notification Enabled flag for the given [accountName].
     */
    fun getSheetPushNotificationEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Gets the Update Request Push Notification Enabled flag for the given [accountName].
     */
    fun getUpdateRequestPushNotificationEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Gets the conversation subscription push notification Enabled flag for a given [accountName].
     */
    fun getConversationsSubscriptionPushNotificationEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Gets the push notification reply Enabled flag for the given [accountName].
     */
    fun getPushNotificationsReplyEnabled(accountName: String?): Boolean

    /**
     * Gets the conversation attachment Enabled flag for the given [accountName].
     */
    fun getConversationAttachmentEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Gets the commenter permission Enabled flag for the given [accountName].
     */
    fun getCommenterPermissionEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Gets the conversation thread badging Enabled flag for the given [accountName].
     */
    fun getConversationThreadBadgingEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Gets the decoupled search API Enabled flag for the given [accountName].
     */
    fun isDecoupledSearchApiEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Gets the Solutions API Enabled flag for the given [accountName].
     */
    fun isSolutionsApiEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Cancel account for the given [userId].
     */
    @Throws(java.lang.Exception::class)
    suspend fun cancelAccount(userId: Long? = getUserId())

    /**
     * Gets the continuous save enabled setting for the given [accountName].
     */
    fun getContinuousSaveEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Gets the continuous save toggle enabled setting for the given [accountName].
     */
    fun getContinuousSaveToggleEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Gets the default dashboard layouts for mobile for the given [accountName].
     */
    fun getDefaultDashboardLayoutsForMobile(accountName: String? = getCurrentEmail()): String?

    /**
     * Gets the default dashboard layouts for tablet for the given [accountName].
     */
    fun getDefaultDashboardLayoutsForTablet(accountName: String? = getCurrentEmail()): String?

    /**
     * Indicates whether offline dashboards are enabled for the given [accountName] or not.
     */
    fun getOfflineDashboardsEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Indicates whether portfolio work apps are enabled for the given [accountName] or not.
     */
    fun getPortfolioWorkAppsEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Indicates whether workapps at mention are enabled for the given [accountName] or not.
     */
    fun getWorkappsAtMentionEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Indicates whether the workapps list view is enabled for the given [accountName] or not.
     */
    fun getWorkappsListViewEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Indicates whether offline forms are enabled for the given [accountName] or not.
     */
    fun getOfflineFormsEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Indicates whether async forms are enabled for the given [accountName] or not.
     */
    fun getAsyncFormsEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Indicates whether form draft is enabled for the given [accountName] or not.
     */
    fun getFormDraftEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Indicates whether Silver King Enabled was set for a given [accountName] or not.
     */
    fun getSilverKingEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Indicates whether KMM VM Sheet Engine enabled was set for a given [accountName] or not.
     */
    fun getKMMSheetEngineEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Indicates that the admin receives owner permissions for organization admins feature was set for a given [accountName] or not.
     */
    fun getAdminsHaveOwnerPermissions(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Indicates whether request to join notifications are enabled for the given [accountName] or not.
     */
    fun getJoinOrLicenseRequestPushNotificationEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Returns the access token time to live in milliseconds for the given [accountName].
     */
    fun getAccessTokenTTLms(accountName: String?): Long

    /**
     * Returns the refresh token from the current [AuthData] for the given [accountName].
     */
    fun getRefreshToken(accountName: String?): String?

    /**
     * Returns the access token creation time for the given [accountName].
     */
    fun getAccessTokenCreateTime(accountName: String?): Long

    /**
     * Returns whether user can have unread conversations
     */
    fun getUnreadConversationsEnabled(accountName: String?): Boolean

    /**
     * Returns the organization of the given [accountName].
     */
    fun getOrganization(accountName: String?): Organization?

    /**
     * Returns whether work apps are enabled for the user or not.
     */
    fun getWorkAppsEnabled(accountName: String?): Boolean

    /**
     * Get the views for which the KMM sheet engine is enabled for the given [accountName], as
     * a [Set] of [GridViewMode]s.
     */
    fun getKMMSheetEngineEnabledViews(accountName: String?): Set<GridViewMode>

    /**
     * Get the [ConfigSettings] for a given [accountName], if they exist.
     */
    fun getConfigSettings(accountName: String?): ConfigSettings?

    /**
     * Indicates whether the UnproxiedSheetsApi is enabled or not.
     */
    fun isUnproxiedSheetsApiEnabled(accountName: String? = getCurrentEmail()): Boolean

    /**
     * Indicates whether a report view can be grouped beyond one level or not.
     */
    fun getReportGroupingEnabled(accountName: String?): Boolean

    /**
     * Indicates whether continuous save is enabled in the app settings
     */
    fun isContinuousSaveEnabledInSettings(): Boolean

    /**
     * Indicates whether continuous save is enabled for a specific sheet
     */
    fun isContinuousSaveEnabledForSheet(viewMode: GridViewMode): Boolean

    /**
     * Returns the maximum file upload size in bytes for the given [accountName].
     */
    fun getMaxUploadSizeInBytes(accountName: String?): Long

    /**
     * Returns the mobile app deprecation rules as a raw string for the given [accountName].
     */
    fun getMobileAppDeprecationRules(accountName: String?): String?
}
