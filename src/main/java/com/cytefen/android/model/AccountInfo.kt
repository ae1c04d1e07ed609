/*
 * Keeps one signed-in account's auth tokens, profile and config settings as an immutable snapshot,
 * exposes getters derived from them, and saves or restores them through the account manager.
 * Callers build changed copies with the with* methods and then call commit, which writes the
 * tokens into the password slot and the profile and config JSON into user data, each passed
 * through encrypt. loadFromAccountManager reverses this with decrypt and the JSON adapters. On the
 * way it moves accounts stored in the older one-value-per-key layout into the JSON layout. Release
 * flags compare a version string from the server settings against a packed build version.
 */
package com.cytefen.android.model

import android.accounts.Account
import android.database.Cursor
import android.text.TextUtils
import com.cytefen.android.accounts.CytefenAccountManager
import com.cytefen.android.apiclientprovider.dto.AlternateEmail
import com.cytefen.android.apiclientprovider.dto.AuthData
import com.cytefen.android.apiclientprovider.dto.CustomWelcomeScreenData
import com.cytefen.android.apiclientprovider.dto.OrgData
import com.cytefen.android.apiclientprovider.dto.Organization
import com.cytefen.android.apiclientprovider.dto.ProductCode
import com.cytefen.android.apiclientprovider.dto.ProfileData
import com.cytefen.android.apiclientprovider.dto.SettingsData
import com.cytefen.android.apiclientprovider.dto.UserConfigsData
import com.cytefen.android.apiclientprovider.dto.UserFlags
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.crypto.Encryptor
import com.cytefen.android.db.Database
import com.cytefen.android.db.DbUtils
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.framework.model.ProfileImage
import com.cytefen.android.framework.model.ServerRegion
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.repositories.accountinfo.ConfigSettings
import com.cytefen.android.repositories.accountinfo.RemoveAccountCallback
import com.cytefen.android.util.LocaleParser
import com.cytefen.android.util.SoftwareVersion
import com.cytefen.android.util.StringUtil
import com.squareup.moshi.JsonAdapter
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Every property is computed on each read from the four constructor values, so a getter never
 * caches, and a null part makes its dependent getters fall back to null, false, 0 or -1.
 */
class AccountInfo(
    private val _accountManager: CytefenAccountManager,
    private val _authData: AuthData?,
    private val _profileData: ProfileData?,
    private val _configSettings: ConfigSettings?,
    val serverRegion: ServerRegion,
) {
    /**
     * Prefers the profile email and falls back to the auth email, so it is null only when both are
     * missing; commit uses it as the account name.
     */
    val email: String?
        get() = _profileData?.email ?: _authData?.emailAddress

    /**
     * Null when the profile or its list is null; an empty list gives an empty array rather than
     * null.
     */
    val altEmails: Array<String?>?
        get() = _profileData?.alternateEmails?.map<AlternateEmail, String?> { alternateEmail -> alternateEmail.email }?.toTypedArray()

    val firstName: String?
        get() = _profileData?.firstName

    val lastName: String?
        get() = _profileData?.lastName

    val accountType: String?
        get() = _profileData?.accountType

    val locale: Locale?
        get() = _profileData?.locale

    /**
     * -1 stands for no profile, matching the default that migrateProfileFromPrevious uses for a
     * missing or unparseable userId.
     */
    val id: Long
        get() = _profileData?.id ?: -1

    /**
     * Defaults to 30 * 1024 * 1024 = 31,457,280 bytes, the same default the migration path writes.
     */
    val maxUploadSizeInBytes: Long
        get() = _profileData?.maxUploadSizeInBytes ?: 30L * 1024 * 1024

    /**
     * True if either source says so; a false or null in one source never overrides a true in the
     * other.
     */
    val passwordSet: Boolean
        get() = _authData?.passwordSet == true || _profileData?.userFlags?.passwordSet == true

    val licenseAccepted: Boolean
        get() = _profileData?.userFlags?.licenseAccepted ?: false

    /**
     * Needs both the user flag and a non-null custom welcome URL, so a set flag with no URL still
     * gives false.
     */
    val doesUserNeedToSeeWelcomeScreen: Boolean
        get() {
            val customWelcomeScreenData = _profileData?.org?.customWelcomeScreen
            return _profileData?.userFlags?.doesUserNeedToSeeWelcomeScreen == true && customWelcomeScreenData?.customWelcomeURL != null
        }

    val customWelcomeURL: String?
        get() = _profileData?.org?.customWelcomeScreen?.customWelcomeURL

    val customWelcomeRequiresAcceptance: Boolean
        get() = _profileData?.org?.customWelcomeScreen?.requiresAccept ?: false

    /**
     * Kept nullable, so null (no profile, org or roles) stays distinct from an explicit false.
     */
    val licensedUser: Boolean?
        get() = _profileData?.org?.userRoles?.isLicensedUser

    val userRoles: Set<String>?
        get() = _profileData?.org?.userRoles?.getActiveRoles()

    val organization: Organization?
        get() = _profileData?.org?.details

    val profileImage: ProfileImage?
        get() = _profileData?.profileImage?.let { profileImageData ->
            ProfileImage(profileImageData.imageId, profileImageData.width, profileImageData.height)
        }

    val userConfigsData: UserConfigsData?
        get() = _profileData?.userConfigs

    val discoverableOrganizations: List<Organization>?
        get() = _profileData?.discoverableOrganizations

    val accessToken: String?
        get() = _authData?.accessToken

    val refreshToken: String?
        get() = _authData?.refreshToken

    val accessTokenCreateTime: Long
        get() = _authData?.accessTokenCreateTime ?: 0

    /**
     * Seconds become milliseconds, e.g. 3600 gives 3,600,000; 0 when auth or its expiry is
     * missing.
     */
    val accessTokenTTLms: Long
        get() = _authData?.expiresInSeconds?.run { TimeUnit.SECONDS.toMillis(this.toLong()) } ?: 0

    val onboardingExperienceEnabled: Boolean
        get() {
            // Reads through profile, which returns the same _profileData, so no profile means
            // false.
            return profile?.userConfigs?.onboardingExperienceEnabled ?: false
        }

    /**
     * versionedReleaseFlagEnabled returns false for a null or blank version, so a missing profile
     * or missing config disables each flag of this kind.
     */
    val workAppsEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.workAppsEnabledVersion)

    val asyncFormsEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.asyncFormsEnabledVersion)

    // Enabled either by the version gate or by the flag, as with the other flag pairs below.
    val offlineFormsEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.mobileOfflineFormsEnabledVersion) || profile?.userConfigs?.mobileOfflineFormsEnabled == true

    val offlineDashboardsEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.mobileOfflineDashboardsEnabledVersion) || profile?.userConfigs?.mobileOfflineDashboardsEnabled == true

    val workappsListViewEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.mobileWorkappsListViewEnabledVersion) || profile?.userConfigs?.mobileWorkappsListViewEnabled == true

    /**
     * Same either-or pattern, but here the plain flag has a different name from the versioned one.
     */
    val commenterPermissionEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.mobileCommenterEnabledVersion) || profile?.userConfigs?.eaCommenterPermissionEnabled == true

    val reportGroupingEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.reportGroupingEnabledVersion)

    val unreadConversationsEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.mobileUnreadConversationsEnabledVersion)

    val pushNotificationsReplyEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.mobilePushNotificationReplyEnabledVersion)

    val workappsAtMentionEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.mobileWorkappsAtMentionEnabledVersion)

    val conversationAttachmentEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.mobileConversationAttachmentEnabledVersion)

    val conversationThreadBadgingEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.mobileConversationThreadBadgingEnabledVersion)

    val kmmSheetEngineEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.mobileKMMSheetEngineEnabledVersion)

    /**
     * Null when the setting is absent; otherwise kmmEnabledViews parses it, which may give an
     * empty set if no name matches.
     */
    val kmmSheetEngineEnabledViews: Set<GridViewMode>?
        get() = profile?.userConfigs?.mobileKMMSheetEngineEnabledViews?.let { kmmEnabledViews(it) }

    val portfolioWorkAppsEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.mobilePortfolioWorkAppsEnabledVersion)

    val formDraftEnabled: Boolean
        get() = versionedReleaseFlagEnabled(profile?.userConfigs?.mobileFormDraftEnabledVersion)

    /**
     * This flag and the four after it read their versions from _configSettings instead of the
     * profile, so they stay off while config settings are null.
     */
    val continuousSaveEnabled: Boolean
        get() = versionedReleaseFlagEnabled(_configSettings?.continuousSaveEnabledVersion)

    val continuousSaveToggleEnabled: Boolean
        get() = versionedReleaseFlagEnabled(_configSettings?.continuousSaveToggleEnabledVersion)

    val decoupledSearchApiEnabled: Boolean
        get() = versionedReleaseFlagEnabled(_configSettings?.decoupledSearchApiVersion)

    val useUnproxiedSheetsApiForMigratedWorkApps: Boolean
        get() = versionedReleaseFlagEnabled(_configSettings?.workAppsConvergenceEnabledVersion)

    val useSolutionsApi: Boolean
        get() = versionedReleaseFlagEnabled(_configSettings?.workAppsConvergenceUseSolutionsEnabledVersion)

    /**
     * Plain booleans with no version gate; a missing profile or config reads as false.
     */
    val silverKingEnabled: Boolean
        get() = profile?.userConfigs?.mobileSilverKingEnabled == true

    val adminsHaveOwnerPermissions: Boolean
        get() = profile?.userConfigs?.adminsHaveOwnerPermissions == true

    val mobileAppDeprecationRules: String?
        get() = profile?.userConfigs?.mobileAppDeprecationRules

    val defaultDashboardLayoutsForMobile: String?
        get() = profile?.userConfigs?.defaultDashboardLayoutsForPhone

    val defaultDashboardLayoutsForTablet: String?
        get() = profile?.userConfigs?.defaultDashboardLayoutsForTablet

    val productCode: ProductCode?
        get() = profile?.paymentInfo?.productCode

    /**
     * Raw access to the three stored parts, used by the callers of the with* methods.
     */
    val profile: ProfileData?
        get() = _profileData

    val authData: AuthData?
        get() = _authData

    val configSettings: ConfigSettings?
        get() = _configSettings

    /**
     * Tokens go in the password slot and the profile JSON under OLD_MESIGNATURE_KEY, both marked
     * and encrypted; the config settings and the server region go beside them.
     */
    fun commit(encryptor: Encryptor) {
        // The account is named by email under the same account type that
        // removeAccountsFromOtherRegions searches.
        val account = Account(email, "cytefen.com")
        // A false return is only logged, and the writes below still run, so commit overwrites the
        // stored data of an existing account with the same name.
        if (!_accountManager.addAccountExplicitly(account, null, null)) {
            Logger.w("AccountManager.addAccountExplicitly returns false - assume account already exists")
        }

        // encrypted tokens
        _accountManager.setPassword(account, encrypt(encryptor, authDataTypeAdapter.toJson(this._authData)))

        // encrypted userData
        _accountManager.setUserData(account, OLD_MESIGNATURE_KEY, encrypt(encryptor, meDataTypeAdapter.toJson(this._profileData)))
        _accountManager.setUserData(account, CONFIG_SETTINGS_KEY, encrypt(encryptor, configSettingsTypeAdapter.toJson(this._configSettings)))
        // The region is stored unencrypted as the enum name, which storedServerRegion matches by
        // name when reading it back.
        _accountManager.setUserData(account, SERVER_REGION_KEY, serverRegion.name)
    }

    /**
     * Removes the stored accounts that belong to another server region than this one.
     */
    fun removeAccountsFromOtherRegions(encryptor: Encryptor) {
        // Accounts with no stored region count as COMMERCIAL_US, so they are removed unless this
        // instance's region is COMMERCIAL_US.
        _accountManager.getAccountsByType("cytefen.com")
            .filter { account -> storedServerRegion(_accountManager, account) != serverRegion }
            .forEach { account -> _accountManager.removeAccount(account, RemoveAccountCallback()) }
    }

    fun saveCurrentAccountName(transaction: Database.Transaction, encryptor: Encryptor) {
        // When email is null, encrypt returns null and nothing is written, so any earlier row
        // stays in place; REPLACE keeps at most one 'email' row for getCurrentAccountName.
        val email = encrypt(encryptor, this.email)
        email?.also { em ->
            transaction.execute("REPLACE INTO account VALUES(?, ?)", arrayOf("email", em))
        }
    }

    /**
     * The with* methods each return a new instance that reuses the other parts unchanged, so the
     * receiver keeps its old values.
     */
    fun withProfile(profile: ProfileData): AccountInfo {
        return AccountInfo(_accountManager, _authData, profile, _configSettings, serverRegion)
    }

    fun withAuth(authData: AuthData): AccountInfo {
        return AccountInfo(_accountManager, authData, _profileData, _configSettings, serverRegion)
    }

    fun withConfig(configSettings: ConfigSettings): AccountInfo {
        return AccountInfo(_accountManager, _authData, _profileData, configSettings, serverRegion)
    }

    fun withServerRegion(region: ServerRegion): AccountInfo {
        return AccountInfo(_accountManager, _authData, _profileData, _configSettings, region)
    }

    /**
     * Returns null when there is no profile. Otherwise each non-null setting replaces the stored
     * value, and each null setting keeps it.
     */
    fun withSettings(settings: SettingsData): AccountInfo? {
        _profileData?.let { profileData ->
            var userFlags: UserFlags? = null
            // If the profile has no user configs, userConfig stays null, and the notification
            // settings are dropped instead of creating configs.
            val userConfig = profileData.userConfigs?.run {
                copy(
                    reminderPushNotificationEnabled = settings.userConfigs?.reminderPushNotificationEnabled ?: this.reminderPushNotificationEnabled,
                    sharingPushNotificationEnabled = settings.userConfigs?.sharingPushNotificationEnabled ?: this.sharingPushNotificationEnabled,
                    sheetPushNotificationEnabled = settings.userConfigs?.sheetPushNotificationEnabled ?: this.sheetPushNotificationEnabled,
                    updateRequestPushNotificationEnabled = settings.userConfigs?.updateRequestPushNotificationEnabled ?: this.updateRequestPushNotificationEnabled,
                    joinOrLicenseRequestPushNotificationEnabled = settings.userConfigs?.joinOrLicenseRequestPushNotificationEnabled ?: this.joinOrLicenseRequestPushNotificationEnabled,
                    notifyOfOwnChanges = settings.userConfigs?.notifyOfOwnChanges ?: this.notifyOfOwnChanges
                )
            }
            // The label lets this@userFlags name the profile's flags inside the lambda; userFlags
            // stays null when the profile has none.
            profileData.userFlags?.run userFlags@{
                userFlags = this@userFlags.copy(
                    licenseAccepted = settings.acceptLicense ?: this@userFlags.licenseAccepted)
            }

            // Only names, flags and configs change; auth, config settings and region carry over.
            return AccountInfo(_accountManager, _authData, profileData.copy(
                firstName = settings.firstName ?: profileData.firstName,
                lastName = settings.lastName ?: profileData.lastName,
                userFlags = userFlags,
                userConfigs = userConfig
            ), _configSettings, serverRegion)
        }

        return null
    }

    companion object {
        /**
         * Also the key whose emptiness makes loadFromAccountManager choose the migration path.
         */
        private val OLD_MESIGNATURE_KEY = "profileData"
        /**
         * The adapters are built once per class load and shared by commit, load and migration.
         */
        private val authDataTypeAdapter: JsonAdapter<AuthData> = newMoshi().adapter(AuthData::class.java)
        private val meDataTypeAdapter: JsonAdapter<ProfileData> = newMoshi().adapter(ProfileData::class.java)
        private val configSettingsTypeAdapter: JsonAdapter<ConfigSettings> = newMoshi().adapter(ConfigSettings::class.java)
        private const val CONFIG_SETTINGS_KEY = "configSettings"
        private const val SERVER_REGION_KEY = "serverRegion"

        /**
         * Reads a comma-separated list of view names, such as "Grid,Card"; unknown names are
         * skipped.
         */
        fun kmmEnabledViews(views: String): Set<GridViewMode> =
            views.split(',').mapNotNull { name -> GridViewMode.entries.firstOrNull { it.name.equals(name.trim(), ignoreCase = true) } }.toSet()

        /**
         * Each constant's name is read literally as a user-data key of the old layout, including
         * the snake_case account_type, so renaming a constant stops migration from finding that
         * value.
         */
        private enum class OldProfileKeys {
            account_type,
            firstName,
            lastName,
            locale,
            userId,
            altEmails,
            passwordSet,
            licenseAccepted,
            doesUserNeedToSeeWelcomeScreen,
            maxUploadSizeInBytes,
            customWelcomeRequiresAcceptance,
            customWelcomeURL
        }

        /**
         * Called when the stored password does not parse as AuthData JSON. It treats the decrypted
         * password as a bare access token and builds AuthData with a 365-day expiry (31,536,000
         * seconds) and the current time. It then rewrites the password as JSON so the next load
         * parses it directly. Returns null when the password is null or empty.
         */
        private fun migrateAuthFromPrevious(accountManager: CytefenAccountManager, account: Account, encryptor: Encryptor?): AuthData? {
            // it could be pre-migrated access token (we only need passwordSet from user data)
            val oldPasswordSet = decrypt(encryptor, accountManager.getPassword(account))

            if (!TextUtils.isEmpty(oldPasswordSet)) {
                // processBool gives null when the old key is missing, so passwordSet can stay
                // unknown.
                val passwordSet = processBool(accountManager.getUserData(account, OldProfileKeys.passwordSet.name))
                val auth = AuthData(oldPasswordSet, TimeUnit.DAYS.toSeconds(365), refreshToken = null, emailAddress = null, passwordSet = passwordSet, accessTokenCreateTime = System.currentTimeMillis())

                accountManager.setPassword(account, encrypt(encryptor, authDataTypeAdapter.toJson(auth)))
                return auth
            }

            return null
        }

        /**
         * Builds a ProfileData from the old per-field keys, clears those keys, and stores the
         * result as encrypted JSON so the next load takes the JSON path.
         */
        private fun migrateProfileFromPrevious(accountManager: CytefenAccountManager, account: Account, encryptor: Encryptor?): ProfileData {
            // Account was saved using named fields strategy (pre migrated auth)

            val altEmails = accountManager.getUserData(account, OldProfileKeys.altEmails.name)?.split('\n')?.map {
                // The old layout joined alternate emails with newlines; each piece becomes an
                // AlternateEmail with true as its second argument, and a missing key gives an
                // empty list.
                AlternateEmail(it, true)
            } ?: listOf()
            val passwordSet = accountManager.getUserData(account, OldProfileKeys.passwordSet.name)
            val licenseAccepted = accountManager.getUserData(account, OldProfileKeys.licenseAccepted.name)
            val doesUserNeedToSeeWelcomeScreen = accountManager.getUserData(account, OldProfileKeys.doesUserNeedToSeeWelcomeScreen.name)

            // Each flag is null for a missing key, true for "true" in any case and false for any
            // other text.
            val userFlags = UserFlags(
                licenseAccepted = processBool(licenseAccepted),
                passwordSet = processBool(passwordSet),
                doesUserNeedToSeeWelcomeScreen = processBool(doesUserNeedToSeeWelcomeScreen)
            )

            val requiresAcceptance = accountManager.getUserData(account, OldProfileKeys.customWelcomeRequiresAcceptance.name)
            val customWelcomeURL = accountManager.getUserData(account, OldProfileKeys.customWelcomeURL.name)

            val customWelcomeScreenData = CustomWelcomeScreenData(
                customWelcomeURL = customWelcomeURL,
                requiresAccept = processBool(requiresAcceptance)
            )

            // Only the welcome screen survives the migration; userRoles and details are null, so
            // licensedUser, userRoles and organization read null for a migrated profile.
            val orgData = OrgData(customWelcomeScreenData, userRoles = null, details = null)

            // Parsed later by processLong; missing or non-numeric text falls back to the 30 MiB
            // default.
            val maxUploadSizeInBytes = accountManager.getUserData(account, OldProfileKeys.maxUploadSizeInBytes.name)
            val accountType = accountManager.getUserData(account, OldProfileKeys.account_type.name)

            val profileData = ProfileData(
                email = account.name, alternateEmails = altEmails,
                firstName = accountManager.getUserData(account, OldProfileKeys.firstName.name),
                lastName = accountManager.getUserData(account, OldProfileKeys.lastName.name),
                accountType = accountType,
                locale = accountManager.getUserData(account, OldProfileKeys.locale.name).run(LocaleParser::parseServerLocale),
                id = processLong(accountManager.getUserData(account, OldProfileKeys.userId.name), -1),
                maxUploadSizeInBytes = processLong(maxUploadSizeInBytes, 30L * 1024 * 1024),
                userFlags = userFlags, org = orgData)

            // Clearing happens after every read above; doing it earlier would lose the values, and
            // skipping it would leave stale keys behind.
            OldProfileKeys.values().forEach {
                accountManager.setUserData(account, it.name, null)
            }

            // Written encrypted, so the next load finds a non-empty value under this key and
            // decrypts it instead of migrating again.
            accountManager.setUserData(account, OLD_MESIGNATURE_KEY, encrypt(encryptor, meDataTypeAdapter.toJson(profileData)))

            return profileData
        }

        /**
         * Returns null only when the password cannot be read or decrypted, or when no access token
         * comes out. The profile and config settings may still be null in the returned instance.
         */
        fun loadFromAccountManager(accountManager: CytefenAccountManager, account: Account, encryptor: Encryptor): AccountInfo? {
            val oldEncryptedTokens = accountManager.getPassword(account)
            // decrypt passes unprefixed text through unchanged and gives null for a missing
            // password or a failed decrypt; the log message tells these cases apart by emptiness.
            val tokens = decrypt(encryptor, oldEncryptedTokens) ?: run {
                Logger.e(if (StringUtil.isEmpty(oldEncryptedTokens)) "Unable to retrieve encrypted auth from account manager" else "Unable to decrypt token")
                return null
            }

            // A parse failure is taken to mean the old layout, where the password held a bare
            // token, and migration is tried.
            val auth = try {
                authDataTypeAdapter.fromJson(tokens)
            } catch (exception: Exception) {
                migrateAuthFromPrevious(accountManager, account, encryptor) ?: run {
                    Logger.e("Failed migrating accountmanager token")
                    null
                }
            }

            // Covers a null from both parsing and migration, and also parsed auth that lacks a
            // token.
            if (auth?.accessToken == null) {
                Logger.e("Failed fetching auth data")
                return null
            }

            val encryptedProfile = accountManager.getUserData(account, OLD_MESIGNATURE_KEY)
            // A missing or empty key means the old layout. Parse errors are logged and leave the
            // profile null instead of failing the whole load.
            val profile = if (TextUtils.isEmpty(encryptedProfile)) {
                migrateProfileFromPrevious(accountManager, account, encryptor)
            } else {
                try {
                    decrypt(encryptor, encryptedProfile)?.run(meDataTypeAdapter::fromJson)
                } catch (exception: Exception) {
                    Logger.e("Failed parsing stored profile")
                    null
                }
            }

            // Runs only when a profile with an id exists, passing the id as text and the account
            // type.
            profile?.id?.run { MetricsReporter.getInstance().setUserInfo(this.toString(), profile.accountType) }
            // A missing key gives null config settings, which turns off every flag read from
            // _configSettings.
            val configSettings = decrypt(encryptor, accountManager.getUserData(account, CONFIG_SETTINGS_KEY))?.run(configSettingsTypeAdapter::fromJson)
            return AccountInfo(accountManager, auth, profile, configSettings, storedServerRegion(accountManager, account))
        }

        // Accounts stored before regions were kept belong to the commercial US region.
        private fun storedServerRegion(accountManager: CytefenAccountManager, account: Account): ServerRegion {
            val name = accountManager.getUserData(account, SERVER_REGION_KEY)
            // Unknown stored names also fall back to COMMERCIAL_US, not only missing ones.
            return ServerRegion.entries.firstOrNull { it.name == name } ?: ServerRegion.COMMERCIAL_US
        }

        private fun processLong(text: String?, defaultVal: Long): Long {
            // For example, "42" gives 42, while null or "abc" gives defaultVal.
            return text?.toLongOrNull() ?: defaultVal
        }

        private fun processBool(text: String?): Boolean? {
            // toBoolean is true only for "true" ignoring case, so "TRUE" gives true, "yes" gives
            // false and null stays null.
            return text?.toBoolean()
        }

        /**
         * The prefix marks encrypted values so decrypt can tell them apart from plain ones. With
         * null plaintext or no encryptor, the input is returned unchanged and stored unmarked.
         */
        fun encrypt(encryptor: Encryptor?, plaintext: String?): String? {
            return if (plaintext != null && encryptor != null)
                "\uD83D\uDCA9\uD83D\uDCA9:" + encryptor.encrypt(plaintext)
            else plaintext
        }

        fun decrypt(encryptor: Encryptor?, ciphertext: String?): String? {
            return when {
                ciphertext == null -> null
                // substring(5) removes the prefix that encrypt adds; with a null encryptor a
                // prefixed value gives null. Values without the prefix are returned as they are,
                // which lets plain older values still load.
                ciphertext.startsWith("\uD83D\uDCA9\uD83D\uDCA9:") ->
                    encryptor?.decrypt(ciphertext.substring(5))
                else -> ciphertext
            }
        }

        /**
         * Reads back the row written by saveCurrentAccountName and decrypts it with the same
         * prefix rule.
         */
        fun getCurrentAccountName(transaction: Database.ReadTransaction, encryptor: Encryptor): String? {
            return decrypt(
                encryptor,
                DbUtils.singleItemQuery(object : DbUtils.SingleItemQueryExecutor<String> {
                    override fun query(): Cursor {
                        return transaction.query("SELECT entry_value FROM account WHERE entry_name = 'email'", null)
                    }

                    override fun processResult(cursor: Cursor): String {
                        // Column 0 is entry_value, the only column selected.
                        return cursor.getString(0)
                    }
                })
            )
        }

        /**
         * False for a null or blank version; otherwise on when the packed build version is at
         * least the required one, so a required version above the build gives false.
         */
        private fun versionedReleaseFlagEnabled(versionEnabled: String?): Boolean {
            if (versionEnabled.isNullOrBlank()) return false

            return try {
                // packed version of this app build
                val enabledVersion = SoftwareVersion.fromPackedInt(134218349)
                enabledVersion >= SoftwareVersion(versionEnabled)
            } catch (ex: IllegalArgumentException) {
                // A malformed version string is reported with its value and reads as false, so bad
                // settings disable the feature instead of throwing.
                MetricsReporter.getInstance().reportException(ex, false, "OpsCon setting MOBILE_VIEW_ENABLED_VERSION_ANDROID has the wrong format: %s", versionEnabled)
                false
            }
        }
    }
}
