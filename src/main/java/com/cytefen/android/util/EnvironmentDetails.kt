/*
 * Turns environment settings given as strings into base URLs for the API, app, web and optional
 * work-apps services, and hands them out as ContentValues. Callers go through
 * getEnvironmentDetails, which parses and checks the inputs and returns null on any rejection. The
 * private constructor then works out every URL once in its property initializers. getContentValues
 * only copies those stored strings out under fixed keys.
 */
package com.cytefen.android.util

import android.annotation.SuppressLint
import android.content.ContentValues
import com.cytefen.android.logger.Logger

/**
 * Details of various URL endpoints for the services.
 */
class EnvironmentDetails private constructor(environment: Environment, slot: String?,
                                             customApiUrl: String?, customAppUrl: String?, customWebUrl: String?,
                                             workappsEnvironment: WorkAppsEnvironment?, customWorkAppsUrl: String?,
                                             private val mockserverRedirectUrl: String?) {

    /**
     * needsSlot makes the factory reject an empty slot, since those URLs embed it; needsCustomUrls
     * makes it require all three custom URLs, which the CUSTOM branches below dereference with !!.
     */
    enum class Environment constructor(val needsSlot: Boolean, val needsCustomUrls: Boolean) {
        DEVELOPER(true, false),
        MARS(true, false),
        MARS_TEST(true, false),
        NINJA(true, false),
        PRODUCTION(false, false),
        TEST(false, false),
        CUSTOM(false, true)
    }

    enum class WorkAppsEnvironment {
        DEV,
        STAGING,
        CUSTOM
    }

    /**
     * Each URL is chosen once at construction; for slot-based environments the slot fills the %s
     * placeholder, so MARS puts it in the path while NINJA puts it in the host name.
     */
    private val _apiUrl: String = when (environment) {
        Environment.DEVELOPER -> String.format("https://%s.lab.corp.example/develop/rest/2.0", slot)
        Environment.MARS -> String.format("https://mars.lab.corp.example/%s/rest/2.0", slot)
        Environment.MARS_TEST -> String.format("https://mars-test.lab.corp.example/%s/rest/2.0", slot)
        Environment.NINJA -> String.format("https://api.%s.dev.example/2.0", slot)
        Environment.PRODUCTION -> "https://api.corp.example/2.0"
        Environment.TEST -> "https://api.test.corp.example/2.0"
        Environment.CUSTOM -> customApiUrl!!
    }

    private val _appUrl: String = when (environment) {
        Environment.DEVELOPER -> String.format("https://%s.lab.corp.example/develop", slot)
        Environment.MARS -> String.format("https://mars.lab.corp.example/%s", slot)
        Environment.MARS_TEST -> String.format("https://mars-test.lab.corp.example/%s", slot)
        Environment.NINJA -> String.format("https://app.%s.dev.example/b", slot)
        Environment.PRODUCTION -> "https://app.corp.example/b"
        Environment.TEST -> "https://app.test.corp.example/b"
        Environment.CUSTOM -> customAppUrl!!
    }

    private val _webUrl: String = when (environment) {
        Environment.DEVELOPER -> String.format("https://%s.lab.corp.example/develop", slot)
        Environment.MARS -> String.format("https://mars.lab.corp.example/%s", slot)
        Environment.MARS_TEST -> String.format("https://mars-test.lab.corp.example/%s", slot)
        Environment.NINJA -> String.format("https://app.%s.dev.example", slot)
        Environment.PRODUCTION -> "https://www.corp.example"
        Environment.TEST -> "https://www.test.corp.example"
        Environment.CUSTOM -> customWebUrl!!
    }

    /**
     * Null when no work-apps environment was resolved; the CUSTOM branch throws
     * IllegalArgumentException on a null URL, which the factory catches and turns into a null
     * result.
     */
    private val _workAppsApiUrl: String? = when (workappsEnvironment) {
        WorkAppsEnvironment.DEV -> "https://workapps.appspaces1.dev.example"
        WorkAppsEnvironment.STAGING -> "https://workapps.test.corp.example"
        WorkAppsEnvironment.CUSTOM -> requireNotNull(customWorkAppsUrl)
        else -> null
    }

    /**
     * Builds a new ContentValues on each call; the work-apps key is written only when that URL
     * exists, while the mock-server key is always written, even when no URL was given.
     */
    fun getContentValues(): ContentValues {
        val versionStr = SoftwareVersion(2, 0).toString()

        val contentValues = ContentValues()
        contentValues.put("cytefen.api.base.url", _apiUrl)
        contentValues.put("cytefen.app.base.url", _appUrl)
        contentValues.put("cytefen.web.base.url", _webUrl)
        contentValues.put("cytefen.api.version", versionStr)

        if (null != _workAppsApiUrl) {
            contentValues.put("cytefen.api.workapps.url", _workAppsApiUrl)
        }

        contentValues.put("cytefen.api.mockserverRedirect.url", mockserverRedirectUrl ?: "")

        // Only the three base URLs and the version are logged; the work-apps and mock-server
        // values are stored without logging.
        Logger.d(TAG, "Overwrote API_BASE_URL: " + _apiUrl)
        Logger.d(TAG, "Overwrote APP_BASE_URL: " + _appUrl)
        Logger.d(TAG, "Overwrote WEB_BASE_URL: " + _webUrl)
        Logger.d(TAG, "Overwrote API_VERSION: " + versionStr)
        return contentValues
    }

    companion object {
        private const val TAG = "EnvironmentUtil"

        /**
         * True if any one of the three is empty, so CUSTOM needs all three.
         */
        private fun customUrlIsEmpty(customApiUrl: String?, customAppUrl: String?, customWebUrl: String?): Boolean {
            return StringUtil.isEmpty(customApiUrl) || StringUtil.isEmpty(customAppUrl) || StringUtil.isEmpty(customWebUrl)
        }

        @SuppressLint("DefaultLocale")
        fun getEnvironmentDetails(environment: String, slot: String?,
                                  customApiUrl: String?, customAppUrl: String?, customWebUrl: String?,
                                  workappsEnvironment: String?, customWorkAppsUrl: String?,
                                  mockserverRedirectUrl: String?): EnvironmentDetails? {
            // Checks run in order: environment name, slot, custom URLs, work-apps; the first three
            // return null on failure, while an unknown work-apps name only drops work-apps.
            val envEnum: Environment
            val workappsEnvEnum: WorkAppsEnvironment?

            try {
                // Case-insensitive, so "production" becomes PRODUCTION; an unknown name makes
                // valueOf throw, which is reported as null.
                envEnum = Environment.valueOf(environment.uppercase())
            } catch (e: IllegalArgumentException) {
                return null
            }

            if (envEnum.needsSlot && StringUtil.isEmpty(slot)) {
                return null
            }
            if (envEnum.needsCustomUrls && customUrlIsEmpty(customApiUrl, customAppUrl, customWebUrl)) {
                return null
            }
            // Both null gives no work-apps; only a custom URL gives CUSTOM; otherwise the name
            // decides, so "staging" gives STAGING and an unknown name gives null.
            workappsEnvEnum = when {
                workappsEnvironment == null && customWorkAppsUrl == null -> null
                workappsEnvironment == null && customWorkAppsUrl != null -> WorkAppsEnvironment.CUSTOM
                else -> {
                    try {
                        WorkAppsEnvironment.valueOf(workappsEnvironment!!.uppercase())
                    } catch (e: IllegalArgumentException) {
                        null
                    }

                }
            }

            // Construction can still fail, for example with "custom" as the work-apps name and no
            // custom work-apps URL; that exception also yields null.
            return try {
                EnvironmentDetails(envEnum, slot, customApiUrl, customAppUrl, customWebUrl, workappsEnvEnum, customWorkAppsUrl, mockserverRedirectUrl)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
