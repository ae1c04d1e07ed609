/*
 * Serves per-account profile, auth, config and feature-flag values, and pushes server changes back
 * into local storage. Every per-account getter calls getAccountInfo, which loads an AccountInfo
 * from the account manager and decrypts it with the current encryptor. The network methods get a
 * Retrofit from AuthProvider on the IO dispatcher and call through the rawApiCall helpers; a null
 * result from those helpers becomes HttpRetryCountExceeded. Local writes go through
 * updateProfileData, updateAuthData and updateConfigSettings, which rebuild the AccountInfo, stamp
 * the current server region, commit it encrypted and then remove accounts from other regions. The
 * current email and user id are kept separately in the Room database as encrypted blobs, and
 * runBlocking reads and writes them on the calling thread.
 */
package com.cytefen.android.repositories.accountinfo

import android.accounts.Account
import android.content.Context
import androidx.preference.PreferenceManager
import com.cytefen.android.accounts.CytefenAccountManager
import com.cytefen.android.apiclientprovider.dto.AuthData
import com.cytefen.android.apiclientprovider.dto.AuthParams
import com.cytefen.android.apiclientprovider.dto.Organization
import com.cytefen.android.apiclientprovider.dto.ProductCode
import com.cytefen.android.apiclientprovider.dto.ProfileData
import com.cytefen.android.apiclientprovider.dto.SettingsData
import com.cytefen.android.apiclientprovider.dto.UserConfigsData
import com.cytefen.android.apiclientprovider.dto.copyWithNewSettings
import com.cytefen.android.apiclientprovider.service.AuthenticationApiService
import com.cytefen.android.crypto.Encryptor
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.framework.model.ProfileImage
import com.cytefen.android.framework.model.ServerRegion
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.network.rawApiCallFullResponse
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.OverrideProvider
import com.cytefen.android.framework.providers.SharedPreferencesProvider
import com.cytefen.android.framework.providers.SheetEngines
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.AccountInfo
import com.cytefen.android.repositories.CytefenRoomDatabase
import java.io.IOException
import java.net.HttpURLConnection
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * getCurrentTime is used only to build settingsRefreshFlag, so a test can pass a fixed clock to
 * control when settings count as stale.
 */
class AccountInfoRepositoryImpl(
    internal val accountManager: CytefenAccountManager,
    applicationContext: Context,
    private val authProvider: AuthProvider,
    private val environmentSettingsProvider: EnvironmentSettingsProvider,
    private val metricsProvider: MetricsProvider,
    private val overrideProvider: OverrideProvider,
    private val roomDatabase: CytefenRoomDatabase,
    private val sharedPreferencesProvider: SharedPreferencesProvider,
    getCurrentTime: () -> Long,
) : AccountInfoRepository {

    /**
     * Lists sharedPreferencesProvider before roomDatabase, unlike the primary constructor; the
     * named arguments still map each value to the right parameter. The clock is wall time in
     * milliseconds.
     */
    constructor(
        accountManager: CytefenAccountManager,
        applicationContext: Context,
        authProvider: AuthProvider,
        environmentSettingsProvider: EnvironmentSettingsProvider,
        metricsProvider: MetricsProvider,
        overrideProvider: OverrideProvider,
        sharedPreferencesProvider: SharedPreferencesProvider,
        roomDatabase: CytefenRoomDatabase,
    ) : this(
        accountManager = accountManager,
        applicationContext = applicationContext,
        authProvider = authProvider,
        environmentSettingsProvider = environmentSettingsProvider,
        metricsProvider = metricsProvider,
        overrideProvider = overrideProvider,
        roomDatabase = roomDatabase,
        sharedPreferencesProvider = sharedPreferencesProvider,
        getCurrentTime = { System.currentTimeMillis() }
    )

    /**
     * Stored in the app's default SharedPreferences. refreshProfileData snoozes this flag after it
     * fetches both the profile and the settings, and isStale reads it.
     */
    val settingsRefreshFlag: SettingsRefreshFlag =
        SettingsRefreshFlag(PreferenceManager.getDefaultSharedPreferences(applicationContext), getCurrentTime)

    /**
     * Read from authProvider on every access rather than cached, so each encrypt or decrypt uses
     * whatever encryptor the provider holds at that moment.
     */
    val encryptor: Encryptor
        get() = authProvider.encryptor

    // region AccountInfo (account manager) queries

    override fun getEmail(accountName: String?): String? = getAccountInfo(accountName)?.email

    override fun getAltEmails(accountName: String?): Array<String?>? = getAccountInfo(accountName)?.altEmails

    override fun getFirstName(accountName: String?): String? = getAccountInfo(accountName)?.firstName

    override fun getLastName(accountName: String?): String? = getAccountInfo(accountName)?.lastName

    /**
     * Reports a non-fatal when the stored locale is missing or has an empty display name, but
     * still returns the stored value, which may be null.
     */
    override fun getLocale(accountName: String?): Locale? {
        val account = getAccountInfo(accountName)
        validateLocale(account)
        return account?.locale
    }

    override fun getUserId(accountName: String?): Long? = getAccountInfo(accountName)?.id

    /**
     * An account that does not exist, or has no stored limit, reports 0 bytes.
     */
    override fun getMaxUploadSizeInBytes(accountName: String?): Long = getAccountInfo(accountName)?.maxUploadSizeInBytes
        ?: 0

    override fun isPasswordSet(accountName: String?): Boolean = getAccountInfo(accountName)?.passwordSet ?: false

    override fun isLicenseAccepted(accountName: String?): Boolean = getAccountInfo(accountName)?.licenseAccepted ?: false

    override fun doesUserNeedToSeeWelcomeScreen(accountName: String?): Boolean =
        getAccountInfo(accountName)?.doesUserNeedToSeeWelcomeScreen ?: false

    override fun getCustomWelcomeURL(accountName: String?): String? = getAccountInfo(accountName)?.customWelcomeURL

    override fun customWelcomeRequiresAcceptance(accountName: String?): Boolean =
        getAccountInfo(accountName)?.customWelcomeRequiresAcceptance ?: false

    /**
     * Compares with == true, so a null flag and a missing account both count as unlicensed.
     */
    override fun isLicensedUser(accountName: String?): Boolean = getAccountInfo(accountName)?.licensedUser == true

    override fun getActiveUserRoles(accountName: String?): Set<String> =
        getAccountInfo(accountName)?.userRoles ?: emptySet()

    override fun getOrganization(accountName: String?): Organization? = getAccountInfo(accountName)?.organization

    override fun getProfileImage(accountName: String?): ProfileImage? = getAccountInfo(accountName)?.profileImage

    override fun getUserConfigsData(accountName: String?): UserConfigsData? = getAccountInfo(accountName)?.userConfigsData

    override fun getDiscoverableOrganizations(accountName: String?): List<Organization>? =
        getAccountInfo(accountName)?.discoverableOrganizations

    override fun getAccessToken(accountName: String?): String? = getAccountInfo(accountName)?.accessToken

    override fun getRefreshToken(accountName: String?): String? = getAccountInfo(accountName)?.refreshToken

    override fun getAccessTokenCreateTime(accountName: String?): Long =
        getAccountInfo(accountName)?.accessTokenCreateTime ?: 0

    override fun getAccessTokenTTLms(accountName: String?): Long = getAccountInfo(accountName)?.accessTokenTTLms ?: 0

    fun getOnboardingExperienceEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.onboardingExperienceEnabled ?: false

    override fun getWorkAppsEnabled(accountName: String?): Boolean = getAccountInfo(accountName)?.workAppsEnabled ?: false

    /**
     * Elvis binds tighter than ||, so this reads override || (flag ?: false). When the override is
     * set, the account is not loaded at all. The next three getters follow the same pattern.
     */
    override fun getAsyncFormsEnabled(accountName: String?): Boolean =
        overrideProvider.alwaysEnableAsyncForms || getAccountInfo(accountName)?.asyncFormsEnabled ?: false

    override fun getOfflineFormsEnabled(accountName: String?): Boolean =
        overrideProvider.alwaysEnableOfflineForms || getAccountInfo(accountName)?.offlineFormsEnabled ?: false

    override fun getOfflineDashboardsEnabled(accountName: String?): Boolean =
        overrideProvider.alwaysEnableOfflineDashboards || getAccountInfo(accountName)?.offlineDashboardsEnabled ?: false

    override fun getWorkappsListViewEnabled(accountName: String?): Boolean =
        overrideProvider.alwaysEnableWorkappsListView || getAccountInfo(accountName)?.workappsListViewEnabled ?: false

    override fun getCommenterPermissionEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.commenterPermissionEnabled ?: false

    override fun getReportGroupingEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.reportGroupingEnabled ?: false

    override fun getUnreadConversationsEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.unreadConversationsEnabled ?: false

    override fun getProductCode(accountName: String?): ProductCode? = getAccountInfo(accountName)?.productCode

    override fun getMobileAppDeprecationRules(accountName: String?): String? =
        getAccountInfo(accountName)?.mobileAppDeprecationRules

    override fun getDefaultDashboardLayoutsForMobile(accountName: String?): String? =
        getAccountInfo(accountName)?.defaultDashboardLayoutsForMobile

    override fun getDefaultDashboardLayoutsForTablet(accountName: String?): String? =
        getAccountInfo(accountName)?.defaultDashboardLayoutsForTablet

    /**
     * True only when the list is non-null and has at least one entry; a missing account or a null
     * list gives false.
     */
    override fun shouldShowAccountDiscovery(accountName: String?): Boolean =
        getDiscoverableOrganizations(accountName)?.isNotEmpty() == true

    /**
     * The override short-circuits every check. Otherwise all four must hold. For example,
     * onboarding enabled, product TRIAL and locale en_US give language "en" and true; the same
     * account with locale fr_FR gives false. getLocale also runs validateLocale, so a missing
     * locale is reported before the result is false.
     */
    override fun shouldShowOnboarding(accountName: String?): Boolean = if (overrideProvider.alwaysShowOnboarding) {
        true
    } else {
        val locale: Locale? = getLocale(accountName)
        getOnboardingExperienceEnabled(accountName) &&
            getProductCode(accountName) == ProductCode.TRIAL &&
            locale != null &&
            Locale.ENGLISH.language == locale.language
    }

    /**
     * Reads the nested userConfigsData; a missing account or missing configs both give false. The
     * next four getters behave the same way.
     */
    override fun getSheetPushNotificationEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.userConfigsData?.sheetPushNotificationEnabled ?: false

    override fun getSharingPushNotificationEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.userConfigsData?.sharingPushNotificationEnabled ?: false

    override fun getConversationsSubscriptionPushNotificationEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.userConfigsData?.conversationsSubscriptionPushNotificationEnabled ?: false

    override fun getUpdateRequestPushNotificationEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.userConfigsData?.updateRequestPushNotificationEnabled ?: false

    override fun getJoinOrLicenseRequestPushNotificationEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.userConfigsData?.joinOrLicenseRequestPushNotificationEnabled ?: false

    override fun getPushNotificationsReplyEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.pushNotificationsReplyEnabled ?: false

    override fun getWorkappsAtMentionEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.workappsAtMentionEnabled ?: false

    override fun getConversationAttachmentEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.conversationAttachmentEnabled ?: false

    override fun getConversationThreadBadgingEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.conversationThreadBadgingEnabled ?: false

    /**
     * Parsed as (flag ?: false) || forceKmmSheetEngineEnabled, so the account is loaded even when
     * the override is set.
     */
    override fun getKMMSheetEngineEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.kmmSheetEngineEnabled ?: false ||
        overrideProvider.forceKmmSheetEngineEnabled

    override fun getPortfolioWorkAppsEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.portfolioWorkAppsEnabled ?: false

    /**
     * An override view spec replaces the account's value completely, after conversion by
     * AccountInfo.kmmEnabledViews. Without one, the account's views are used, and an empty set if
     * those are absent.
     */
    override fun getKMMSheetEngineEnabledViews(accountName: String?): Set<GridViewMode> =
        overrideProvider.forceKmmSheetEngineEnabledViews?.let { AccountInfo.kmmEnabledViews(it) }
            ?: getAccountInfo(accountName)?.kmmSheetEngineEnabledViews
            ?: emptySet()

    /**
     * A new set holding only Grid on each read; isContinuousSaveEnabledForSheet intersects it with
     * the KMM-enabled views.
     */
    val continuousSaveEnabledViews: Set<GridViewMode>
        get() = setOf(GridViewMode.Grid)

    override fun getFormDraftEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.formDraftEnabled ?: false

    override fun getContinuousSaveEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.continuousSaveEnabled ?: false

    override fun getContinuousSaveToggleEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.continuousSaveToggleEnabled ?: false

    /**
     * Uses the Room-stored current email, not a caller-supplied account. For example, KMM views
     * {Grid, Card} intersected with {Grid} give {Grid}. Grid then depends only on the settings
     * check, and Card is always false.
     */
    override fun isContinuousSaveEnabledForSheet(viewMode: GridViewMode): Boolean {
        val kmmSheetEngineEnabledViews = getKMMSheetEngineEnabledViews(getCurrentEmail())
        val continuousSaveEnabledViews = continuousSaveEnabledViews.intersect(kmmSheetEngineEnabledViews)
        val isContinuousSaveEnabledForView = continuousSaveEnabledViews.contains(viewMode)
        return isContinuousSaveEnabledInSettings() &&
            isContinuousSaveEnabledForView
    }

    /**
     * True only when the server enables continuous save, the user toggle is either not offered or
     * checked, and the sheet engine preference is KMM. For example, enabled plus toggle offered
     * but unchecked gives false, and enabled with the toggle not offered and engine CPP gives
     * false.
     */
    override fun isContinuousSaveEnabledInSettings(): Boolean {
        val sheetEngineToggle = sharedPreferencesProvider.sheetEngineToggle
        val isContinuousSaveEnabled = getContinuousSaveEnabled(getCurrentEmail()) == true
        val isContinuousSaveToggleEnabled = getContinuousSaveToggleEnabled(getCurrentEmail()) == true
        val isContinuousSaveToggleChecked = sharedPreferencesProvider.isContinuousSaveToggleChecked
        return isContinuousSaveEnabled &&
            (!isContinuousSaveToggleEnabled || isContinuousSaveToggleChecked) &&
            sheetEngineToggle == SheetEngines.KMM
    }

    override fun isDecoupledSearchApiEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.decoupledSearchApiEnabled ?: false

    override fun getSilverKingEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.silverKingEnabled ?: false

    override fun getAdminsHaveOwnerPermissions(accountName: String?): Boolean =
        getAccountInfo(accountName)?.adminsHaveOwnerPermissions ?: false

    override fun getProfileData(accountName: String?): ProfileData? = getAccountInfo(accountName)?.profile

    override fun getConfigSettings(accountName: String?): ConfigSettings? = getAccountInfo(accountName)?.configSettings

    override fun isUnproxiedSheetsApiEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.useUnproxiedSheetsApiForMigratedWorkApps ?: false

    override fun isSolutionsApiEnabled(accountName: String?): Boolean =
        getAccountInfo(accountName)?.useSolutionsApi ?: false

    override fun getAuthData(accountName: String?): AuthData? = getAccountInfo(accountName)?.authData

    /**
     * A null name is reported as a non-fatal NullPointerException and yields null, so every getter
     * above falls back to its default. The account type is fixed to "cytefen.com".
     */
    override fun getAccountInfo(accountName: String?): AccountInfo? = if (accountName == null) {
        val message = "Attempted to create accountinfo with a null name"
        metricsProvider.reportNonFatal(NullPointerException(message), message)
        null
    } else {
        AccountInfo.loadFromAccountManager(accountManager, Account(accountName, "cytefen.com"), encryptor)
    }

    /**
     * Same load as getAccountInfo, but takes an existing Account, so the name and type come from
     * the caller.
     */
    override fun getAccountInfoForAccount(account: Account): AccountInfo? =
        AccountInfo.loadFromAccountManager(accountManager, account, encryptor)

    /**
     * Fetches the profile, then the settings, snoozes the refresh flag, stores both, and pushes
     * user properties to metrics. It returns quietly when there is no token-backed Retrofit, and
     * that return comes before the try, so the finally block does not run. Any failure inside the
     * try is logged and rethrown, and the finally block still runs.
     */
    override suspend fun refreshProfileData(accountName: String?) = withContext(Dispatchers.IO) {
        val retrofit = authProvider.getRetrofitForCurrentToken(true, getAccessToken(accountName))
        if (retrofit == null) {
            Logger.d(OFFLINE_FORMS_TAG + " retrofit is null, not logged in?")
            return@withContext
        }
        val service = retrofit.create(AccountApiService::class.java)
        var profileData: ProfileData? = null
        try {
            Logger.d(OFFLINE_FORMS_TAG + " Fetching internal/me settings from server...")
            // A null full response becomes HttpRetryCountExceeded. The body is passed to
            // validateLocale before its null check, so a null body is first reported as "Server
            // profile was null." and then thrown.
            val optionalResponse = rawApiCallFullResponse { fetchInternalMeResponse(service) }
                ?: throw HttpRetryCountExceeded()
            val responseProfileData = optionalResponse.body()
            validateLocale(responseProfileData)
            // profileData is assigned only here, and the catch block uses it to tell which fetch
            // failed.
            val fetchedProfileData = responseProfileData ?: throw HttpRetryCountExceeded()
            profileData = fetchedProfileData

            // Then make the additional call for settings.
            val configSettingsData = rawApiCallFullResponse { fetchSettingsResponse(service) }?.body()
            val configSettings: ConfigSettings = configSettingsData?.toConfigSettings()
                ?: throw HttpRetryCountExceeded()

            // Runs only after both fetches succeed and before any local write, so a later write
            // failure still leaves the flag snoozed.
            settingsRefreshFlag.snooze()

            // Record when the profile response was received.
            fetchedProfileData.serverSyncTimestampMs = optionalResponse.raw().receivedResponseAtMillis

            // Profile first, then config. Each update reloads the AccountInfo, so the config write
            // builds on the just-committed profile.
            updateProfileData(accountName, fetchedProfileData)
            updateConfigSettings(accountName, configSettings)

            val userProperties = fetchedProfileData.getUserProperties()
            // Evaluated after both updates, so it reflects the freshly stored flags plus the
            // current SharedPreferences toggles.
            val continuousSaveEnabledInSettings = isContinuousSaveEnabledInSettings()
            val continuousSaveUserProperty = mapOf("Continuous Save Enabled" to continuousSaveEnabledInSettings)

            // On a key clash the right-hand map wins, so the continuous-save value replaces any
            // same-named entry from the profile.
            metricsProvider.setAmplitudeUserProperties(userProperties + continuousSaveUserProperty)
            // Makes the try branch evaluate to Unit, so the withContext block has a Unit result.
            Unit
        } catch (e: Exception) {
            // Once the profile body is held, any later failure, including the settings fetch, the
            // local writes or the metrics call, is labelled configSettings.
            val section = if (profileData == null) "profileData" else "configSettings"
            Logger.d(OFFLINE_FORMS_TAG + " refresh $section error, throwing $e")
            throw e
        } finally {
            // Fall back to the CPP sheet engine when KMM is not enabled
            if (!getKMMSheetEngineEnabled(accountName) && !overrideProvider.forceKmmSheetEngineEnabled) {
                sharedPreferencesProvider.sheetEngineToggle = SheetEngines.CPP
            }
        }
    }

    /**
     * Sends settings to the server and then merges them into the stored profile. Nothing happens
     * when there is no token-backed Retrofit.
     */
    override suspend fun setSettings(settingsData: SettingsData, accountName: String?): Unit = withContext(Dispatchers.IO) {
        val retrofit = authProvider.getRetrofitForCurrentToken(true, getAccessToken(accountName))
        if (retrofit == null) {
            Logger.d(OFFLINE_FORMS_TAG + " retrofit is null, not logged in?")
            return@withContext
        }
        val service = retrofit.create(AccountApiService::class.java)
        // Mutates the caller's SettingsData. Null names are filled from the stored account, so the
        // request always carries the current first and last names unless new ones are given.
        settingsData.firstName = settingsData.firstName ?: getFirstName(accountName)
        settingsData.lastName = settingsData.lastName ?: getLastName(accountName)

        rawApiCall { updateSettings(service, settingsData) } ?: throw HttpRetryCountExceeded()

        // Runs after the server call has already succeeded. An account with no stored profile
        // throws here, and no local change is made.
        val profileData = getProfileData(accountName) ?: throw IllegalStateException("No existing profile data for account $accountName")
        val newProfileData = profileData.copyWithNewSettings(settingsData)
        updateProfileData(accountName, newProfileData)

        // Check if we set a password.  If so, we must update authData.
        val authData = getAuthData(accountName)
        val newPassword = settingsData.newPassword
        // Only a non-null, non-empty new password marks passwordSet. An empty string or a missing
        // authData leaves auth data untouched.
        if (authData != null && newPassword != null && newPassword.isNotEmpty()) {
            val updatedAuthData = authData.copy(passwordSet = true)
            updateAuthData(accountName, updatedAuthData)
        }
    }

    /**
     * Fails fast on a null userId before switching dispatchers. Unlike the other network methods,
     * a missing Retrofit throws here instead of returning.
     */
    override suspend fun cancelAccount(userId: Long?): Unit = if (userId == null) {
        throw IllegalArgumentException("Cannot cancel account with null userId.")
    } else {
        withContext(Dispatchers.IO) {
            val retrofit = authProvider.getRetrofitForCurrentToken(true, getAccessToken())
            if (retrofit == null) {
                throw IllegalStateException("Retrofit is null, not logged in?")
            }
            val service = retrofit.create(AccountApiService::class.java)

            // A null result becomes HttpRetryCountExceeded. Otherwise the result code inside the
            // body decides success: 200 returns, and any other value, such as 500, throws
            // IllegalStateException with that code.
            val accountCancellationData = rawApiCall { fetchCancelAccountResponse(service, userId) }
                ?: throw HttpRetryCountExceeded()

            when (accountCancellationData.result) {
                HttpURLConnection.HTTP_OK -> Unit
                else -> throw IllegalStateException("Account cancellation failed with result code ${accountCancellationData.result}")
            }
        }
    }

    /**
     * Because setSettings fills nulls from the stored account, passing null for one name keeps its
     * current value.
     */
    override suspend fun setName(firstName: String?, lastName: String?, accountName: String?) {
        setSettings(
            SettingsData(
                firstName = firstName,
                lastName = lastName
            ),
            accountName
        )
    }

    override suspend fun setPushNotificationsEnabled(
        sheetEnabled: Boolean,
        sharingEnabled: Boolean,
        updateRequestEnabled: Boolean,
        conversationSubscriptionEnabled: Boolean,
        licenseRequestEnabled: Boolean?
    ) {
        // commentPushNotificationEnabled has no parameter of its own and is sent with the same
        // value as sheetEnabled. licenseRequestEnabled is passed through, including null.
        val requestData = SettingsData(
            userConfigs = UserConfigsData(
                sheetPushNotificationEnabled = sheetEnabled,
                sharingPushNotificationEnabled = sharingEnabled,
                conversationsSubscriptionPushNotificationEnabled = conversationSubscriptionEnabled,
                commentPushNotificationEnabled = sheetEnabled,
                updateRequestPushNotificationEnabled = updateRequestEnabled,
                joinOrLicenseRequestPushNotificationEnabled = licenseRequestEnabled
            )
        )
        setSettings(requestData)
    }

    /**
     * Uses the unauthenticated Retrofit. A missing instance returns null, while a null API result
     * throws HttpRetryCountExceeded. The AuthData is stored only when saveAuthData is true and is
     * returned either way.
     */
    override suspend fun authenticate(
        locale: String,
        authParams: AuthParams,
        saveAuthData: Boolean,
        accountName: String?
    ): AuthData? = withContext(Dispatchers.IO) {
        val retrofit = authProvider.unauthenticatedRetrofit
        if (retrofit == null) {
            Logger.d(OFFLINE_FORMS_TAG + " retrofit is null, not logged in?")
            return@withContext null
        }
        val service = retrofit.create(AuthenticationApiService::class.java)
        val authData = rawApiCall { fetchAuthData(service, locale, authParams) }
            ?: throw HttpRetryCountExceeded()

        if (saveAuthData) {
            updateAuthData(accountName, authData)
        }
        authData
    }

    /**
     * Same flow as authenticate, but exchanges a refresh token for new AuthData, passing all
     * request values through unchanged.
     */
    override suspend fun refreshTokens(
        locale: String,
        migrate: Boolean,
        refreshToken: String,
        grantType: String,
        clientId: String,
        deviceModel: String,
        saveAuthData: Boolean,
        accountName: String?
    ): AuthData? = withContext(Dispatchers.IO) {
        val retrofit = authProvider.unauthenticatedRetrofit
        if (retrofit == null) {
            Logger.d(OFFLINE_FORMS_TAG + " retrofit is null, not logged in?")
            return@withContext null
        }
        val service = retrofit.create(AuthenticationApiService::class.java)
        val authData = rawApiCall {
            refreshAuthData(service, locale, migrate, refreshToken, grantType, clientId, deviceModel)
        } ?: throw HttpRetryCountExceeded()

        if (saveAuthData) {
            updateAuthData(accountName, authData)
        }
        authData
    }

    /**
     * Synchronous: execute() blocks the calling thread. metricsParams fills step by step, so each
     * report carries however far the call got. On an exception, one event with the exception label
     * is reported and the exception is rethrown, which skips the final report. A missing Retrofit
     * only logs, and the event is reported with empty params.
     */
    @Throws(IOException::class, InterruptedException::class)
    override fun revokeToken(bearerToken: String, originOfRevocationMetricsLabel: Label) {
        val metricsParams = HashMap<Label, Any>()
        val retrofit = authProvider.unauthenticatedRetrofit
        if (retrofit == null) {
            Logger.d(OFFLINE_FORMS_TAG + " retrofit is null, not logged in?")
        } else {
            val service = retrofit.create(AuthenticationApiService::class.java)
            try {
                metricsParams[Label.API_REQUEST] = "DELETE /internal/auth"
                val response = service.revokeToken(bearerToken).execute()
                // The response code is recorded but not checked, so cleanupData runs for any HTTP
                // status that does not throw.
                metricsParams[Label.API_RESPONSE_CODE] = response.code()
                metricsParams[Label.API_RESPONSE_MESSAGE] = response.message()
                runBlocking { cleanupData() }
            } catch (e: Exception) {
                metricsParams[Label.LOCAL_EXCEPTION_MESSAGE] = "Retrofit call threw exception for revokeToken()"
                metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.REVOKE_TOKEN, originOfRevocationMetricsLabel, metricsParams))
                throw e
            }
        }
        // revocation metrics
        val metrics = MetricsEvents.makeUIAction(Action.REVOKE_TOKEN, originOfRevocationMetricsLabel, metricsParams)
        metricsProvider.reportEvent(metrics)
    }

    suspend fun cleanupData() {
    }

    /**
     * Blocks the calling thread for the Room read. If decrypt yields null, for example because no
     * blob is stored, a non-fatal is reported and null returned.
     */
    override fun getCurrentEmail(): String? = runBlocking {
        val blob = roomDatabase.accountInfoDao().getCurrentEmail()
        AccountInfo.decrypt(encryptor, blob) ?: run {
            metricsProvider.reportNonFatal(
                NullPointerException("Failed to retrieve email from accounts table"),
                "Failed to retrieve email from accounts table"
            )
            null
        }
    }

    /**
     * Only NumberFormatException is caught and reported. A null decrypt result yields null with no
     * report.
     */
    override fun getCurrentUserId(): Long? = runBlocking {
        try {
            val blob = roomDatabase.accountInfoDao().getCurrentUserId()
            AccountInfo.decrypt(encryptor, blob)?.toLong()
        } catch (e: NumberFormatException) {
            metricsProvider.reportNonFatal(e, "Failure parsing userid from accounts table")
            null
        }
    }

    /**
     * If encryption yields null, nothing is written and the previous stored email stays.
     */
    override fun updateCurrentEmail(email: String) {
        runBlocking {
            val blob = AccountInfo.encrypt(encryptor, email) ?: return@runBlocking
            roomDatabase.accountInfoDao()
                .updateCurrentEmail(blob)
        }
    }

    /**
     * Stored as a decimal string, so 42 becomes "42" before encryption, and getCurrentUserId
     * parses it back with toLong.
     */
    override fun updateCurrentUserId(userId: Long) {
        runBlocking {
            val userIdStr = userId.toString()
            val blob = AccountInfo.encrypt(encryptor, userIdStr) ?: return@runBlocking
            roomDatabase.accountInfoDao().updateCurrentUserId(blob)
        }
    }

    /**
     * Starts from the stored account, or a blank one when the name is null or unknown, and applies
     * the new data and current server region. It commits encrypted and then removes accounts from
     * other regions. The next two methods repeat this with auth and config data.
     */
    suspend fun updateProfileData(accountName: String?, profileData: ProfileData) {
        val originalAccountInfo = getAccountInfo(accountName) ?: createAccountInfo()
        val newAccountInfo = withProfileData(originalAccountInfo, profileData)
        newAccountInfo.commit(encryptor)
        newAccountInfo.removeAccountsFromOtherRegions(encryptor)
    }

    override suspend fun updateAuthData(accountName: String?, authData: AuthData) {
        val originalAccountInfo = getAccountInfo(accountName) ?: createAccountInfo()
        val newAccountInfo = withAuthData(originalAccountInfo, authData)
        newAccountInfo.commit(encryptor)
        newAccountInfo.removeAccountsFromOtherRegions(encryptor)
    }

    suspend fun updateConfigSettings(accountName: String?, configSettings: ConfigSettings) {
        val originalAccountInfo = getAccountInfo(accountName) ?: createAccountInfo()
        val newAccountInfo = withConfigSettings(originalAccountInfo, configSettings)
        newAccountInfo.commit(encryptor)
        newAccountInfo.removeAccountsFromOtherRegions(encryptor)
    }

    /**
     * Reports when the locale or its display name is missing or empty. When the account itself is
     * null, a nested cause says so. The report's message argument is empty.
     */
    fun validateLocale(accountInfo: AccountInfo?) {
        val locale = accountInfo?.locale?.displayName
        if (locale == null || locale.isEmpty()) {
            metricsProvider.reportNonFatal(
                Exception(
                    "Saved locale was null.",
                    if (accountInfo == null) Exception("Saved account info was null.") else null
                ),
                ""
            )
        }
    }

    /**
     * Same check as the AccountInfo overload, but for a server profile, and with "Server" wording
     * to tell the two apart in reports.
     */
    fun validateLocale(profileData: ProfileData?) {
        val locale = profileData?.locale?.displayName
        if (locale == null || locale.isEmpty()) {
            metricsProvider.reportNonFatal(
                Exception(
                    "Server locale was null.",
                    if (profileData == null) Exception("Server profile was null.") else null
                ),
                ""
            )
        }
    }

    /**
     * Starts in COMMERCIAL_US, but every with* helper below replaces the region with the
     * environment's current one before commit.
     */
    fun createAccountInfo(): AccountInfo =
        AccountInfo(accountManager, null, null, null, ServerRegion.COMMERCIAL_US)

    /**
     * The server region is read from the environment at write time, so a stored account follows
     * the currently selected region.
     */
    fun withProfileData(accountInfo: AccountInfo, data: ProfileData): AccountInfo =
        accountInfo.withProfile(data).withServerRegion(environmentSettingsProvider.getServerRegion())

    fun withAuthData(accountInfo: AccountInfo, data: AuthData): AccountInfo =
        accountInfo.withAuth(data).withServerRegion(environmentSettingsProvider.getServerRegion())

    fun withConfigSettings(accountInfo: AccountInfo, data: ConfigSettings): AccountInfo =
        accountInfo.withConfig(data).withServerRegion(environmentSettingsProvider.getServerRegion())

    /**
     * Delegates to the refresh flag that refreshProfileData snoozes after a successful fetch.
     */
    override suspend fun isStale() = settingsRefreshFlag.get()

    companion object {
        // Prefix on every debug log in this class, including ones that are not about forms.
        private const val OFFLINE_FORMS_TAG = "[OFFLINE_FORMS]"
    }
}
